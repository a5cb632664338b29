package com.jy.tchbq.event

/**
 * Posted once the home layout is measured, so HomeFm can hand the content height to the wheel.
 */
class UpdateLayoutEvent
