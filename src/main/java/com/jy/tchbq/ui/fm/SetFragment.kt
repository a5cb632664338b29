/*
 * Drives a settings screen: it fills in profile, balance and sound-toggle views, and sends taps to
 * other fragments, web pages or a confirm dialog. The host's initUI(view) first runs the
 * no-argument initUI, which wires every listener and resets index, then hides the title views and
 * shows the status-bar spacer. initData fills in the nickname, ID, avatar and popularity row. Each
 * time the fragment becomes current, onResumeCurrent reloads the balance text and advances index
 * through changeDatuAd. The sound switch keeps its state in both the SettingKeys.isMusicOn
 * preference and the image view's tag, and each tap updates the two together.
 */
package com.jy.tchbq.ui.fm

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvonia.base.ui.OneFragment
import com.bumptech.glide.Glide
import com.ht.hbq.DataRepository
import com.ht.hbq.ui.cash.TixianFm
import com.jiayou.ad.datu.DatuManager
import com.jiayou.ad.ownweb.ConfirmAskDialog
import com.jiayou.ad.video.Call
import com.jy.common.Tools
import com.jy.common.ext.gone
import com.jy.common.ext.invisible
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.tchbq.R
import com.jy.tchbq.ui.H6Activity
import com.jy.tchbq.utils.PublicUtils
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager
import com.jy.utils.cache.SettingKeys
import com.jy.utils.utils.UI

class SetFragment : OneFragment() {
    /**
     * Counts changeDatuAd calls since the last initUI; 0 means there has been none yet.
     */
    var index = 0
    /**
     * Tap counter for the set label; it is never reset, so taps add up across initUI calls.
     */
    var number = 1

    /**
     * Swipe-back is always turned off, whatever value the caller passes.
     */
    override fun setSwipeBackEnable(enable: Boolean) {
        super.setSwipeBackEnable(false)
    }

    override fun initUI(view: View) {
        initUI()
        // Runs after initUI, so these view changes come once every listener is wired.
        requireView().findViewById<FrameLayout>(R.id.titlelayout).gone()
        requireView().findViewById<View>(R.id.linx).gone()
        requireView().findViewById<View>(R.id.statuheight).visible()
    }

    override fun onResumeCurrent() {
        super.onResumeCurrent()
        // Read again on every resume, so a balance changed on another screen shows on return.
        requireView().findViewById<TextView>(R.id.money).text = DataRepository.instance().moneyStr
        changeDatuAd()
    }

    private var mDatuManager: DatuManager? = null
    fun changeDatuAd() {
        // The first call after initUI, while index is still 0, skips destory; each later call
        // releases the held manager before index grows.
        if (index != 0) mDatuManager?.destory()
        index++
    }

    fun initUI() {
        // Resetting to 0 makes the next changeDatuAd call skip its destroy step.
        index = 0
        requireView().findViewById<TextView>(R.id.tv_cur_version).text = "v1.1.0"

        // Tapping more than 20 times enables fetching ad data
        requireView().findViewById<TextView>(R.id.set).setOnClickListener {
            // The post-increment compares the old value. Starting from 1, the 20th tap compares 20
            // > 20 and fails, and the 21st compares 21 and passes. Every tap after that shows the
            // toast and saves the flag again.
            if (number++ > 20) {
                showToast(this, "开")
                SpManager.save("openGetAdData", true)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_clear_cache).noDoubleClick {
            showToast(this, "清除成功")
        }

        requireView().findViewById<ImageView>(R.id.close_v).invisible()

        requireView().findViewById<LinearLayout>(R.id.ll_aqzx).noDoubleClick { open(SafeCenterFm.one()) }
        requireView().findViewById<LinearLayout>(R.id.ll_yhxy).noDoubleClick {
            H6Activity.jump(mActivity, "http://www.appsite.example/api_v2/sett/ues?package=com.ht.hbq")
        }

        requireView().findViewById<LinearLayout>(R.id.ll_yszc).noDoubleClick {
            H6Activity.jump(mActivity, "http://www.appsite.example/api_v2/sett/pri?package=com.ht.hbq")
        }

        requireView().findViewById<TextView>(R.id.tv_copy).noDoubleClick {
            Tools.copy(CacheManager.getUserId());
            showToast(this, "复制成功")
        }

        //人气值
        requireView().findViewById<LinearLayout>(R.id.renqizhi).noDoubleClick {
            open(RenQiFragment())
        }

        //钱包
        requireView().findViewById<LinearLayout>(R.id.qianbao).noDoubleClick {
            open(TixianFm.one())
        }
        //意见反馈
        requireView().findViewById<LinearLayout>(R.id.yijian).noDoubleClick {
            open(FeedbackFragment())
        }


        //设置音效
        if (SpManager.getBoolean(SettingKeys.isMusicOn, true)) {
            requireView().findViewById<ImageView>(R.id.is_open_sound).setImageResource(R.drawable.sound_open)
            requireView().findViewById<ImageView>(R.id.is_open_sound).tag = "1"
        } else {
            requireView().findViewById<ImageView>(R.id.is_open_sound).setImageResource(R.drawable.sound_close)
            requireView().findViewById<ImageView>(R.id.is_open_sound).tag = "0"
        }
        requireView().findViewById<ImageView>(R.id.is_open_sound).setOnClickListener {
            // The tag mirrors the saved SettingKeys.isMusicOn value as "1" or "0". It is always set above
            // before this listener can run, so the String cast holds.
            if ((requireView().findViewById<ImageView>(R.id.is_open_sound).tag as String) == "1") {
                requireView().findViewById<ImageView>(R.id.is_open_sound).tag = "0"
                requireView().findViewById<ImageView>(R.id.is_open_sound).setImageResource(R.drawable.sound_close)
                SpManager.save(SettingKeys.isMusicOn, false)
            } else {
                requireView().findViewById<ImageView>(R.id.is_open_sound).tag = "1"
                requireView().findViewById<ImageView>(R.id.is_open_sound).setImageResource(R.drawable.sound_open)
                SpManager.save(SettingKeys.isMusicOn, true)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.tuichu).noDoubleClick {
            // The activity finishes only in the OK callback; any other way of closing the dialog
            // keeps the screen open.
            var dialog = ConfirmAskDialog(mActivity)
            dialog.setMsg("确定退出吗？")
            dialog.setOkCall(object : Call {
                override fun back() {
                    mActivity.finish()
                }
            })
            Tools.showCommonDialog(mActivity, dialog)
        }

    }

    override fun initData() {
        // Only the else branch adds a 3dp top margin to ll_yinxiao, spacing it below the
        // popularity row it makes visible.
        if (PublicUtils.isOushu()) {
            requireView().findViewById<LinearLayout>(R.id.renqizhi).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.renqizhi).visible()
            (requireView().findViewById<LinearLayout>(R.id.ll_yinxiao).layoutParams as LinearLayout.LayoutParams).topMargin =
                UI.dip2px(3)
        }
        var nickname = SpManager.getString("nickname", "").toString()
        // An empty stored nickname falls back to a label built from the user ID.
        if (TextUtils.isEmpty(nickname)) {
            requireView().findViewById<TextView>(R.id.tv_nickname).text = "userId-" + CacheManager.getUserId()
        } else {
            requireView().findViewById<TextView>(R.id.tv_nickname).text = nickname
        }
        requireView().findViewById<TextView>(R.id.tv_verify_code).text = "ID：" + CacheManager.getUserId()

        // circleCrop gives a round avatar, and head_img shows until the image has loaded.
        Glide.with(mActivity)
            .asBitmap()
            .load(SpManager.getString("avatar", ""))
            .circleCrop()
            .placeholder(R.drawable.head_img)
            .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the held ad manager along with the view; the ?. call skips this when no manager
        // is held.
        mDatuManager?.destory()
    }

    override fun layoutId(): Int {
        return R.layout.act_shezhi
    }

    override fun viewId(): Int {
        return R.id.act_shezhi
    }
}
