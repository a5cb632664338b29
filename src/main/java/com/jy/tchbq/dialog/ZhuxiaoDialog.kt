package com.jy.tchbq.dialog

import android.app.Activity
import android.widget.TextView
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R

/**
 * Last confirmation of the account cancellation: confirm dismisses and runs block, cancel only
 * dismisses.
 */
class ZhuxiaoDialog(activity: Activity, private val block: () -> Unit) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.dialog_zhuxiao

    override fun initUI() {
        findViewById<TextView>(R.id.tv_zhuxiao_cancel).noDoubleClick {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_zhuxiao_ok).noDoubleClick {
            dismiss()
            block()
        }
    }
}
