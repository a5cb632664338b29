/*
 * Asks the user to confirm giving up the invitation, with the reward phrase shown in red.
 * Confirming only dismisses this dialog; cancelling dismisses it and reopens ShareLinkDialog.
 */
package com.jy.klgy.dialog

import android.app.Activity
import android.text.Html
import android.widget.TextView
import com.fennolio.sharelib.R
import com.jy.common.Tools
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick

class ShareLinkNoDialog(baseActivity: Activity) : BaseDialog(baseActivity) {

    override fun layoutId(): Int {
        return R.layout.dialog_share_link_no
    }

    override fun initUI() {
        with(findViewById<TextView>(R.id.tv_hint)) {
            // Html.fromHtml turns the font tag into a red colour span that covers only the middle
            // phrase.
            this.text =
                Html.fromHtml("将会损失" + "<font color='#ff0000'>百元现金奖励</font>" + "，是否放弃邀请？")
        }
        with(findViewById<TextView>(R.id.tv_ok)) {
            noDoubleClick {
                dismiss()
            }
        }
        with(findViewById<TextView>(R.id.tv_cancel)) {
            noDoubleClick {
                dismiss()
                Tools.showCommonDialog(mActivity, ShareLinkDialog(mActivity))
            }
        }
    }
}
