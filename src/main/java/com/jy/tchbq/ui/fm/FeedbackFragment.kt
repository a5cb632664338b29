/*
 * Shows the feedback layout; tapping tijiao shows a loading indicator, waits one second on the UI
 * thread, then hides the indicator and closes the fragment.
 */
package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.TextView
import com.pelvonia.base.ui.OneFragment
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R
import com.jy.utils.utils.UI

class FeedbackFragment : OneFragment() {
    override fun viewId(): Int =  R.id.iv_feedback
    override fun layoutId(): Int  = R.layout.hb_feedback
    override fun initData() {

    }
    override fun initUI(view: View) {
        val tijiao = requireView().findViewById<TextView>(R.id.tijiao)
        tijiao.noDoubleClick {
            showLoading()
            // The delay is all the submit click does here, and nothing is read from the layout.
            UI.runOnUIThread({
                hideLoading()
                close()
            }, 1000L)
        }
    }

}
