package com.jy.common

/**
 * Server time: the offset between this device's clock and the server's, in seconds.
 */
object InitCommonData {

    /** Local seconds minus server seconds. */
    @Volatile
    private var offset = 0L

    /** [offset]: local time minus server time, in seconds. */
    @JvmStatic
    fun setCurTime(offset: Long) {
        this.offset = offset
    }

    /** The server's current time in seconds. */
    @JvmStatic
    fun getTime(): Long = System.currentTimeMillis() / 1000 - offset
}
