/*
 * Shows an explanation dialog whose OK button dismisses it. Passing jihuo as false swaps in
 * another text and title.
 */
package com.umeng.pluginx

import android.widget.TextView
import com.fennolio.sharelib.R
import com.jy.common.base.BaseActivity
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick

class InviteExplainDialog(activity: BaseActivity, val jihuo: Boolean = true) : BaseDialog(activity) {
    override fun initUI() {
        findViewById<TextView>(R.id.tv_ok).noDoubleClick { dismiss() }
        // With the default jihuo = true, the layout's own text and title stay unchanged.
        if(!jihuo){
            findViewById<TextView>(R.id.txt).text = resources.getString(R.string.yapqingzongshouyinshuoming)
            findViewById<TextView>(R.id.title).text = "累计总收益说明"
        }
    }

    override fun layoutId() = R.layout.dialog_jihuo_method_explain
}
