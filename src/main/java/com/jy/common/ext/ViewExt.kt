package com.jy.common.ext

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.jy.common.BaseApplication

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Clicks on this view within this many milliseconds of the last accepted one are ignored. */
private const val CLICK_INTERVAL_MS = 500L

fun View.noDoubleClick(block: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClick = 0L
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            if (now - lastClick < CLICK_INTERVAL_MS) return
            lastClick = now
            block(v)
        }
    })
}

/** `noDoubleClick(view) { }` */
@JvmName("noDoubleClickOn")
fun noDoubleClick(view: View, block: (View) -> Unit) = view.noDoubleClick(block)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun toast(msg: String?) {
    if (msg.isNullOrEmpty()) return
    val context: Context = BaseApplication.getBaseApplication()
    val show = { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else mainHandler.post { show() }
}

/** Shows [msg] as a short toast, from any caller and any thread; null or empty shows nothing. */
fun Any.showToast(msg: String?) = toast(msg)

/** `showToast(this, msg)` */
@JvmName("showToastFor")
@Suppress("UNUSED_PARAMETER")
fun showToast(owner: Any?, msg: String?) = toast(msg)
