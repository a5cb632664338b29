package com.jy.common.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

import com.jy.utils.cache.CacheKeys

/**
 * Splash: shows its layout for [SHOW_MS], then opens [getMainClass] with this intent's extras
 * (such as "from") and finishes. A hot open (the main screen already running) only finishes, going
 * back to it. The ad slot [adViewGroup] stays empty.
 */
abstract class BaseSplashActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())

    private val goMain = Runnable {
        if (!isFinishing) {
            if (!intent.getBooleanExtra(CacheKeys.is_hot_open, false)) {
                val next = Intent(this, getMainClass())
                intent.extras?.let { next.putExtras(it) }
                startActivity(next)
            }
            finish()
        }
    }

    /** Where a splash ad would show. */
    abstract fun adViewGroup(): RelativeLayout?

    /** The screen to open after the splash. */
    abstract fun getMainClass(): Class<*>

    /** Id of the ad slot in the layout. */
    abstract fun adResId(): Int

    /** App id for the device-risk SDK. */
    abstract fun getSmAppId(): String

    /** Opens the user agreement ([isYonghu]) or the privacy policy. */
    abstract fun openYonghuxieyi(isYonghu: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.postDelayed(goMain, SHOW_MS)
    }

    override fun onDestroy() {
        handler.removeCallbacks(goMain)
        super.onDestroy()
    }

    companion object {
        const val SHOW_MS = 1000L
    }
}
