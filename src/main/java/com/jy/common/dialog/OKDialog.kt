package com.jy.common.dialog

import android.app.Activity
import android.widget.TextView

import com.ht.hbq.R
import com.jy.common.base.BaseDialog

/**
 * A message with one button that closes it.
 */
class OKDialog @JvmOverloads constructor(
    activity: Activity,
    private val msg: String?,
    private val btnText: String = "确定"
) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.common_ok_dialog

    override fun initUI() {
        findViewById<TextView>(R.id.common_ok_msg).text = msg
        val btn = findViewById<TextView>(R.id.common_ok_btn)
        btn.text = btnText
        btn.setOnClickListener { dismiss() }
    }
}
