/*
 * A hint dialog in which the iv_gonglue view runs block and then closes the dialog. A click on
 * ll_main only closes it.
 */
package com.ht.hbq.dialog

import android.app.Activity
import android.view.View
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R

class TixianHintDialog(
    activity: Activity,
    private val block: () -> Unit
) : BaseDialog(activity) {

    override fun layoutId(): Int {
        return com.ht.hbq.R.layout.hbq_dialog_tixian_hint
    }

    override fun initUI() {
        findViewById<View>(R.id.iv_gonglue).noDoubleClick {
            // block runs while the dialog is still showing, before dismiss.
            block()
            dismiss()
        }

        // clicks on the content area do nothing
        findViewById<View>(R.id.fl_content).noDoubleClick {

        }
        findViewById<View>(R.id.ll_main).noDoubleClick {
            dismiss()
        }
    }

}
