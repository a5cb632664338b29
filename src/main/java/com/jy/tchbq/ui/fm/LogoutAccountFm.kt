/*
 * Runs a two-step account-removal screen. Panel rl_0 holds an agreement toggle and a link to
 * ZhuxiaoXieyiFm. Panel rl_1 appears only after the toggle is on. The toggle state lives only in
 * the visibility of iv_agree, which both agreement controls flip and the tv_zhuxiao handler reads.
 * The final button opens ZhuxiaoDialog, whose callback pops back to SetFragment.
 */
package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.jy.common.Tools
import com.jy.common.ext.gone
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.tchbq.R
import com.jy.tchbq.dialog.ZhuxiaoDialog
import com.jy.utils.cache.SpManager

class LogoutAccountFm : OneFragment() {
    override fun viewId(): Int = R.id.fm_logout_account
    override fun layoutId(): Int = R.layout.fm_logout_account
    override fun initData() {
        loadAvatarNickname()
    }

    override fun initUI(view: View) {
        val fl_back = requireView().findViewById<FrameLayout>(R.id.fl_back)
        fl_back.noDoubleClick {
            close()
        }

        // FL_agree
        requireView().findViewById<FrameLayout>(R.id.fl_agree).setOnClickListener {
            // iv_agree's visibility is the agreement state, with VISIBLE meaning agreed, so each
            // tap flips it between visible and gone.
            if (requireView().findViewById<ImageView>(R.id.iv_agree).visibility == View.VISIBLE)
                requireView().findViewById<ImageView>(R.id.iv_agree).gone()
            else
                requireView().findViewById<ImageView>(R.id.iv_agree).visible()
        }

        // tv_agree
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // Delegates to fl_agree so that tapping the label toggles the same state rather than a
            // separate one.
            requireView().findViewById<FrameLayout>(R.id.fl_agree).performClick()
        }

        // tv_xieyi
        val tv_xieyi = requireView().findViewById<TextView>(R.id.tv_xieyi)
        tv_xieyi.noDoubleClick {
            open(ZhuxiaoXieyiFm.one())
        }

        // tv_zhuxiao
        val tv_zhuxiao = requireView().findViewById<TextView>(R.id.tv_zhuxiao)
        tv_zhuxiao.noDoubleClick {
            // Without agreement, the panels stay as they are and only a toast is shown.
            if (requireView().findViewById<ImageView>(R.id.iv_agree).visibility == View.VISIBLE){
                // Reloads the cached avatar and nickname just before rl_1 is revealed.
                loadAvatarNickname()
                requireView().findViewById<RelativeLayout>(R.id.rl_0).gone()
                requireView().findViewById<RelativeLayout>(R.id.rl_1).visible()
            }
            else {
                showToast("请先勾选注销协议")
            }
        }

        // tv_zhuxiao_1
        val tv_zhuxiao_1 = requireView().findViewById<TextView>(R.id.tv_zhuxiao_1)
        tv_zhuxiao_1.noDoubleClick {
            // The dialog callback returns to the SetFragment entry by class name, and any
            // exception from closeTo is caught and printed.
            Tools.showCommonDialog(mActivity, ZhuxiaoDialog(mActivity){
                 try {
                     closeTo(SetFragment::class.java.name)
                 }catch (e:Exception){
                    e.printStackTrace()
                 }
            })
        }
    }

    private fun loadAvatarNickname() {
        // Missing cache entries fall back to an empty string, which gives Glide an empty path and
        // leaves the nickname blank. requireView() throws if this runs before the view exists.
        Glide.with(this).load(SpManager.getString("avatar", "")).centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
        requireView().findViewById<TextView>(R.id.tv_nickkname).text =
            SpManager.getString("nickname", "")
    }

    companion object{
        fun one() : LogoutAccountFm{
            return LogoutAccountFm()
        }
    }

}
