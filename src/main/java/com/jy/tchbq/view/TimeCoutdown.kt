package com.jy.tchbq.view

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One process-wide ticker: every second, on the main thread, each registered callback gets the
 * current time in ms. It runs while callbacks are registered and stops when the last one leaves.
 */
class TimeCoutdown private constructor() {

    interface CallBack {
        fun callBack(time: Long)
    }

    private val callBacks = CopyOnWriteArrayList<CallBack>()
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if (callBacks.isEmpty()) return
            // Queued before the callbacks run, so one added by a callback doesn't start a second
            // ticker.
            handler.postDelayed(this, 1000)
            val now = System.currentTimeMillis()
            for (cb in callBacks) {
                cb.callBack(now)
            }
        }
    }

    /** Registers cb once (a second add is ignored) and starts ticking. */
    fun addCallBack(cb: CallBack) {
        callBacks.addIfAbsent(cb)
        startTimer()
    }

    fun removeCallBack(cb: CallBack) {
        callBacks.remove(cb)
    }

    /** Starts ticking if not already running; the first tick comes one second later. */
    fun startTimer() {
        if (!handler.hasCallbacks(tick)) {
            handler.postDelayed(tick, 1000)
        }
    }

    companion object {
        // Kotlin reads it as TimeCoutdown.instance; the getter's JVM name is changed so that
        // getInstance() below (TimeCoutdown.getInstance() in Kotlin and Java) can coexist.
        @get:JvmName("instanceValue")
        val instance: TimeCoutdown by lazy { TimeCoutdown() }

        @JvmStatic
        fun getInstance(): TimeCoutdown = instance
    }
}
