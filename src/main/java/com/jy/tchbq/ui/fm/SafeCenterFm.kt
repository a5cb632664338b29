/*
 * A settings screen with a back control that closes it and an ll_zhuxiao row that opens a new
 * LogoutAccountFm each time it is tapped.
 */
package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.pelvonia.base.ui.OneFragment
import com.jy.common.ext.noDoubleClick
import com.jy.tchbq.R

class SafeCenterFm : OneFragment() {
    override fun viewId(): Int = R.id.fm_safe_center
    override fun layoutId(): Int = R.layout.fm_safe_center
    override fun initData() {

    }

    override fun initUI(view: View) {
        val fl_back = requireView().findViewById<FrameLayout>(R.id.fl_back)
        fl_back.noDoubleClick {
            close()
        }

        // ll_zhuxiao
        val ll_zhuxiao = requireView().findViewById<LinearLayout>(R.id.ll_zhuxiao)
        ll_zhuxiao.noDoubleClick {
            open(LogoutAccountFm.one())
        }
    }

    companion object{
        /**
         * Returns a new instance built with no arguments, since the fragment reads nothing from a
         * Bundle.
         */
        fun one(): SafeCenterFm {
            return SafeCenterFm()
        }
    }

}
