/*
 * Gates entry to the app on a stored consent flag. initData reads is_agree_yinsi; when it is false
 * it calls refreshUI(true), which shows YinsiDialog and moves on to nextPage from the dialog's
 * callback, and when it is true it calls nextPage at once. nextPage opens MyInitActivity and
 * finishes this screen.
 */
package com.jy.tchbq.ui

import android.content.Intent
import com.jy.common.InitCommonData
import com.jy.common.Tools
import com.jy.common.base.BaseActivity
import com.jy.common.ext.http
import com.jy.tchbq.App
import com.jy.tchbq.R
import com.jy.tchbq.dialog.YinsiDialog
import com.jy.utils.cache.SpManager
import com.jy.utils.utils.LogUtils

class PermissActivity : BaseActivity() {
    companion object{
        /**
         * Kept in the companion object, so it is shared by every instance and stays set for the
         * rest of the process once initData runs.
         */
        var isInit = false
    }

    override fun layoutId(): Int {
        return R.layout.act_splash
    }

    override fun initUI() {

    }

    override fun initData() {
        if (!isInit){
            isInit = true

        }

        val isAgree = SpManager.getBoolean("is_agree_yinsi", false)
        if (!isAgree) {
            // Passing true forces the shield branch, which reads the flag again and shows the
            // dialog.
            refreshUI(true)
        } else {
            nextPage()
        }

        daojishiFlag = false
    }

    var daojishiFlag = true


    // Stores the offset between local and server time, then checks tourist mode
    private fun cooltime() {
        http(this, {
            App.api.getCoolingTime(packageName)
        }, {
            if (it.success()) {
                // The offset is local seconds minus the server's curTime. For example, local 1000
                // and server 990 give 10.
                InitCommonData.setCurTime(
                    System.currentTimeMillis() / 1000 - it.data.curTime
                )
                // Reached only after a successful time response, so a failed call stops the chain
                // here.
                isCanTourist()

            }
        }, {
        })
    }

    private fun isCanTourist() {
        http(this, {
            App.api.isCanTourist()
        }, {
            daojishiFlag = false
            // Shields only when the call succeeded and is_shield equals 1. Any other result goes
            // straight to nextPage.
            refreshUI(it.success() && it.data.is_shield == 1)
        }, {
        })

    }

    private fun refreshUI(isShield: Boolean = false) {
        if (isShield) {
            val b = !SpManager.getBoolean("is_agree_yinsi", false)
            LogUtils.showLog("TAGX", "b=$b")
            if (b) {
                LogUtils.showLog(
                    "TAGX",
                    "!isFinishing && !isDestroyed  =" + !(isFinishing || isDestroyed)
                )
                // When the activity is finishing or destroyed, for example after a late network
                // reply, no dialog is shown and nextPage is not called.
                if (!isFinishing && !isDestroyed) {
                    Tools.showCommonDialog(
                        mActivity,
                        YinsiDialog(mActivity) {
                            nextPage()
                        })
                }
            } else {
                nextPage()
            }
        } else {
            nextPage()
        }
    }

    fun nextPage() {
        daojishiFlag = false
        startActivity(Intent(this, MyInitActivity::class.java))
        // Removes this screen, so Back from MyInitActivity does not return to it.
        finish()
    }

}
