package com.jy.tchbq

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ht.hbq.DataRepository
import com.jy.common.Tools
import com.jy.tchbq.dialog.HBCunqianguanDialog

/**
 * The piggy-bank float (a CusLin) on the home screen. It is added once per home screen;
 * viewAdded is cleared when the home screen finishes or the float leaves the window.
 */
object CunqianGuanTool {
    @JvmField
    var viewAdded = false

    /**
     * Adds the float at the right edge of the activity's content. Its piggy bank shows when the
     * packet config allows it (now, or on the ADViewEvent that follows loading the config), and a
     * tap opens HBCunqianguanDialog.
     */
    fun addView(activity: Activity) {
        if (viewAdded) return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        viewAdded = true
        val floatView = LayoutInflater.from(activity).inflate(R.layout.float_cunqianguan, content, false)
        val bank = floatView.findViewById<View>(R.id.cunqianguanlayout)
        bank.setOnClickListener {
            Tools.showCommonDialog(activity, HBCunqianguanDialog(activity))
        }
        if (DataRepository.instance().mPacketConfigResp?.is_show_bank == true) {
            bank.visibility = View.VISIBLE
        }
        content.addView(floatView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL
        ))
    }
}
