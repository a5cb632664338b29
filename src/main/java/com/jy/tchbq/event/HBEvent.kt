package com.jy.tchbq.event

/**
 * Posted when a launch from the red-packet notification reaches an existing home screen; HomeFm
 * then claims the active red packet.
 */
class HBEvent
