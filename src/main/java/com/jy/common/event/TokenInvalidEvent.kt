package com.jy.common.event

/**
 * Posted (EventBus) when the server rejects the saved token.
 */
class TokenInvalidEvent
