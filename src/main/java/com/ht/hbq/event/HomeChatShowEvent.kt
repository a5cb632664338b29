package com.ht.hbq.event

/**
 * Tells the home screen that the chat list is in front and the automatic popup may show.
 */
class HomeChatShowEvent(val type: Int)
