package com.jy.tchbq.dialog

import android.app.Activity
import android.widget.TextView
import com.jy.common.Tools
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R

class YinsiNoDialog(
    val baseActivity: Activity,
    val block: () -> Unit
) : BaseDialog(baseActivity) {

    override fun initUI() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "您需要同意本隐私政策才能继续使用同城红包群鸿图-赚钱极速版"

        val tvNo = findViewById<TextView>(R.id.tv_no)
        tvNo.noDoubleClick {
            dismiss()
            // Declining a second time finishes the host activity.
            baseActivity.finish()
        }

        val tvYes = findViewById<TextView>(R.id.tv_yes)
        tvYes.noDoubleClick {
            dismiss()
            // Agreeing reopens the policy dialog, whose buttons decide again.
            Tools.showCommonDialog(mActivity, YinsiDialog(mActivity, block))
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_yinsi_no
    }

}
