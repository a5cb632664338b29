package com.ht.hbq.event

/**
 * Posted after the packet config is loaded; the piggy-bank float shows itself if the config allows.
 */
class ADViewEvent
