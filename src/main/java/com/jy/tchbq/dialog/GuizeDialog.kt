/*
 * Shows a rules dialog. It inflates hb_dialog_guize, dismisses the dialog when the close view is
 * tapped, and fills the content view with four numbered rules.
 */
package com.jy.tchbq.dialog

import android.app.Activity
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R

class GuizeDialog(activity: Activity) : BaseDialog(activity) {

    override fun layoutId(): Int {
        return  R.layout.hb_dialog_guize
    }

    override fun initUI() {
        findViewById<LinearLayout>(R.id.close).noDoubleClick{
            dismiss()
        }

        // The rules are joined with <br> tags because Html.fromHtml turns each one into a line
        // break, while plain newlines inside HTML text would be collapsed.
        findViewById<TextView>(R.id.content).text = Html. fromHtml("1.玩家每次闯关成功可以获得积分奖励；"+"<br>"
                +"2.每日累计积分越高的玩家排名越高，可以获得的现金红包奖励越高；"+"<br>"
                +"3.根据每日最终排名，在每日活动结束后发放奖励至系统消息"+"<br>"
                +"4.有效积分累计时间为每天00:50-24:00。")
    }


}
