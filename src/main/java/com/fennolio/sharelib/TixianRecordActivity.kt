/*
 * Shows the withdrawal record layout with only a close action; initData loads nothing, so the
 * screen shows only what the layout itself holds.
 */
package com.fennolio.sharelib

import android.content.Context
import android.content.Intent

import com.jy.common.base.BaseActivity
import com.jy.common.ext.noDoubleClick
import kotlinx.android.synthetic.main.act_tixian_record.*

class TixianRecordActivity : BaseActivity() {
    override fun initData() {
    }

    override fun initUI() {
        close_v.noDoubleClick {
            finish()
        }
    }

    override fun layoutId(): Int {
        return R.layout.act_tixian_record
    }

    companion object {
        /**
         * Starts this screen from the given Context without passing any extras.
         */
        fun jump(context: Context) {
            context.startActivity(Intent(context, TixianRecordActivity::class.java))
        }
    }
}
