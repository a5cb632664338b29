package com.ht.hbq.event

/**
 * Asks an open red-packet detail page to close (posted on the back key).
 */
class HBDetailCloseEvent
