/*
 * Login screen that gates entry on an agreement tick and exchanges sign-in data for a session
 * token. initData asks the server whether guest entry is allowed, then shows or hides the start
 * button and may open the privacy dialog. initUI wires the clicks: the start and WeChat buttons
 * only proceed while the tick is visible. The requestToken override posts its map, caches the
 * returned token, user id, nickname and avatar, then opens HomeActivity and finishes. A shared
 * AtomicBoolean drops token calls made while one is pending.
 */
package com.jy.tchbq.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.ht.hbq.ui.HomeActivity
import com.jy.common.Tools
import com.jy.common.base.BaseLoginActivity
import com.jy.common.ext.gone
import com.jy.common.ext.http
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.common.ext.visible
import com.jy.share.ShareDetailInfo
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.dialog.YinsiDialog
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.UI
import kotlinx.android.synthetic.main.act_login.*
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class LoginActivity : BaseLoginActivity() {

    companion object {

        /**
         * NEW_TASK lets a non-activity context start this screen, and with CLEAR_TASK the existing
         * back stack is wiped so login is the only screen left.
         */
        fun jump(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        http({
            App.api.isCanTourist()
        }, onSuccess = {
            v_start.isEnabled = true
            if (it.data.is_shield == 1) {
                v_start.visible()
            } else {
                v_start.gone()
            }
            refreshUI(it.success() && it.data.is_shield == 1)
        }, onError = {
            v_start.isEnabled = true
            it.printStackTrace()
            refreshUI()
        })
        // The button stays disabled until the check returns or 2000 ms pass, whichever is first;
        // both callbacks re-enable it.
        v_start.isEnabled = false
        // Re-enable the start button after a short delay even if the request has not returned
        v_start.postDelayed({
            v_start.isEnabled = true
        }, 2000)
    }


    /**
     * The dialog opens only when shielded and "is_agree_yinsi" has not been saved as true; the key
     * defaults to false. The error path passes the default false, so no dialog there.
     */
    private fun refreshUI(is_shield: Boolean = false) {
        if (is_shield && !SpManager.getBoolean("is_agree_yinsi", false)) {
            v_start.visible()
            Tools.showCommonDialog(mActivity, YinsiDialog(mActivity) {
            })
        }
    }

    override fun initUI() {
        v_start.noDoubleClick {
            // Agreement is read from the tick image's visibility rather than a separate flag.
            if (iv_agree.visibility == View.VISIBLE) {
                login()
            } else {
                showToast("请先勾选用户协议")
            }
        }
        v_wx_login.noDoubleClick {
            UI.scaleBigAnim(v_wx_login, 300)
            if (iv_agree.visibility == View.VISIBLE) {
                wechatLogin()
            } else {
                showToast("请先勾选用户协议")
            }
        }
        tv_yonghuxieyi.noDoubleClick {
            H6Activity.jump(mActivity, "http://www.app-vendor.example/api_v2/sett/ues?package=com.ht.hbq")
        }
        tv_yinsizhengce.noDoubleClick {
            H6Activity.jump(mActivity, "http://www.app-vendor.example/api_v2/sett/pri?package=com.ht.hbq")
        }
        // fl_agree and ll_bottom toggle the same tick, so either area flips agreement.
        fl_agree.setOnClickListener {
            if (iv_agree.visibility == View.VISIBLE) {
                iv_agree.gone()
            } else {
                iv_agree.visible()
            }
        }
        ll_bottom.setOnClickListener {
            if (iv_agree.visibility == View.VISIBLE) {
                iv_agree.gone()
            } else {
                iv_agree.visible()
            }
        }
    }

    /**
     * Set before the request and reset in both callbacks, so a failed attempt can be retried.
     */
    var isLoggingIn = AtomicBoolean(false)
    override fun requestToken(map: HashMap<String, String>) {
        if (isLoggingIn.get()) {
            return
        }
        isLoggingIn.set(true)
        http({
            App.api.getToken(map)
        }, onSuccess = {
            hideLoading()
            isLoggingIn.set(false)
            if (it.success()) {
                val user = it.data.user
                CacheManager.updateToken(user.apiToken)
                CacheManager.updateUserId(user.uid)
                // Share details cached for an earlier sign-in belong to that user.
                ShareDetailInfo.clearData()
                SpManager.save("nickname", user.nickname)
                SpManager.save("avatar", user.headimgurl)
                App.newUser = it.data.user.isNew
                Tools.ttInfoBack()
                // The new balance travels as the "xshbBalance" extra; finish() afterwards removes
                // this screen so Back does not return to it.
                val intent = Intent(mActivity, HomeActivity::class.java)
                intent.putExtra("xshbBalance", user.newBalance)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                showToast(it.message)
            }
        }, onError = {
            isLoggingIn.set(false)
            hideLoading()
            showToast(it.message)
        })
    }

    /**
     * Supplies the layout that the synthetic view references above resolve against.
     */
    override fun layoutId(): Int {
        return R.layout.act_login
    }

}
