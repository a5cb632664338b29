package com.jy.common

import android.app.Application

import com.jy.utils.um.Report

/**
 * Application base: gives the running Application to code that has no Context at hand.
 */
open class BaseApplication : Application() {

    init {
        instance = this
    }

    fun getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getBaseApplication(): BaseApplication = instance

        /** Records the start of a session (the home screen opening). */
        @JvmStatic
        fun pointStart() {
            Report.onEvent("app_start", "进入首页")
        }
    }
}
