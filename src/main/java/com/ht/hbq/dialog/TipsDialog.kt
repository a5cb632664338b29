/*
 * Shows msg and reports the user's choice through call, with true from the OK button and false
 * from the close icon. OK starts invisible and appears with the close icon 3000 ms after initUI
 * runs. Every dismissal calls ChapingManager.showChaping with the host activity.
 */
package com.ht.hbq.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jiayou.ad.chaping.ChapingManager
import com.jy.common.base.BaseDatuDialog
import com.jy.common.ext.invisible
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.visible
import com.jy.tchbq.R

class TipsDialog(
    activity: Activity,
    val msg: String,
    val call: (flag: Boolean) -> Unit
) : BaseDatuDialog(activity) {

    override fun layoutId(): Int {
        return com.ht.hbq.R.layout.dialog_tips
    }

    override fun initUI() {
        findViewById<TextView>(R.id.desc).text = msg

        // Here dismiss runs first, so showChaping fires before call(false). On OK the order is
        // reversed.
        findViewById<ImageView>(R.id.iv_close).noDoubleClick {
            dismiss()
            call(false)
        }

        findViewById<TextView>(R.id.tv_ok).noDoubleClick {
            call(true)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_ok).invisible()

        findViewById<TextView>(R.id.tv_ok).postDelayed({
            findViewById<TextView>(R.id.tv_ok).visible()
            findViewById<ImageView>(R.id.iv_close).visible()
        }, 3000)
    }


    override fun onDismiss() {
        super.onDismiss()
        ChapingManager.showChaping(mActivity)
    }

    override fun adLayoutView(): FrameLayout? {
        return null
    }

    companion object {
        val ZHUANPAN = 5
    }
}
