/*
 * Shows a prize popup for one of three reward kinds, picked by type. It puts the count and
 * matching image in place, and closes from either the close icon or the OK button. The OK button
 * stays hidden for the first three seconds. Closing by any path then asks ChapingManager to show
 * its content on the same activity.
 */
package com.jy.tchbq.dialog

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jiayou.ad.chaping.ChapingManager
import com.jy.common.base.BaseDatuDialog
import com.jy.common.ext.gone
import com.jy.common.ext.invisible
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.visible
import com.jy.tchbq.R
import com.jy.utils.utils.UI

class JiangpinDialog(activity: Activity, private val type: Int, private val num: Int,private val data: Int) :
    BaseDatuDialog(activity) {
    companion object {
        const val HONGBAO = 1                //红包
        const val FANBEI = 2                //翻倍
        const val HONGBAOQUAN = 3
    }

    override fun layoutId(): Int {
        return R.layout.dialog_jiangpin
    }

    /**
     * Returning null gives the base dialog no container to fill.
     */
    override fun adLayoutView(): FrameLayout? {
        return null
    }


    override fun initUI() {
        // With num 5 the label reads "x5".
        findViewById<TextView>(R.id.tv_num).text =  "x" + num
        findViewById<ImageView>(R.id.iv_close).noDoubleClick {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_ok).noDoubleClick {
            dismiss()
        }

        // HONGBAO only swaps the image, FANBEI reshapes the layout, and HONGBAOQUAN changes
        // nothing in the layout file's defaults.
        when (type) {
            HONGBAO -> {
                findViewById<ImageView>(R.id.iv_jiangpin).setImageResource(R.drawable.hbq_hbxq_icon_1)
            }
            FANBEI -> {
                // The doubling reward shows no count, so its label is removed from the layout
                // instead of left blank.
                findViewById<TextView>(R.id.tv_num).gone()
                findViewById<ImageView>(R.id.iv_jiangpin).setImageResource(R.drawable.hbq_fanbei)
                // The existing params object is changed and assigned back, which makes the view
                // lay out again at 100 dp square.
                findViewById<ImageView>(R.id.iv_jiangpin).layoutParams =
                        findViewById<ImageView>(R.id.iv_jiangpin).layoutParams.apply {
                            height = UI.dip2px(100)
                            width = UI.dip2px(100)
                        }
                var layoutParams = findViewById<ImageView>(R.id.xuanzhuanxx).layoutParams
                // The margin can only be cleared when the parent gives margin-capable params;
                // otherwise the view keeps its layout values.
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.rightMargin = 0
                         findViewById<ImageView>(R.id.xuanzhuanxx).layoutParams = layoutParams
                }
            }
            HONGBAOQUAN -> {

            }

        }
        // OK button appears only after a delay
        findViewById<TextView>(R.id.tv_ok).invisible()
        // The runnable lives on the view, so the 3000 ms wait starts when initUI runs, not when
        // the user first sees the dialog.
        findViewById<TextView>(R.id.tv_ok).postDelayed({
            findViewById<TextView>(R.id.tv_ok).visible()
        },3000)
    }

    /**
     * super runs first so the base dialog finishes its own dismiss handling before the next screen
     * content is requested.
     */
    override fun onDismiss() {
        super.onDismiss()
        ChapingManager.showChaping(mActivity)
    }
}
