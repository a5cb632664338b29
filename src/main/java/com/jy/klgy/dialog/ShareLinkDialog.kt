/*
 * Shows an invite dialog whose copy button puts an invite message on the clipboard, posts
 * CopySuccessEvent and launches another app's launcher screen, while its close button swaps it for
 * ShareLinkNoDialog. The two dialogs reopen each other through Tools.showCommonDialog, and each
 * dismisses itself before showing the other, so only one is on screen at a time.
 */
package com.jy.klgy.dialog

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.fennolio.sharelib.CopySuccessEvent
import com.fennolio.sharelib.R
import com.jy.common.BaseApplication
import com.jy.common.Tools
import com.jy.common.base.BaseDialog
import com.jy.common.ext.noDoubleClick
import com.jy.common.ext.showToast
import com.jy.utils.cache.SpManager
import org.greenrobot.eventbus.EventBus

class ShareLinkDialog(baseActivity: Activity) : BaseDialog(baseActivity) {

    override fun layoutId(): Int {
        return R.layout.dialog_share_link
    }

    /**
     *跳转到微信，需已安装微信客户端。
     */
    private fun jumpWx() {
        val gotoWx = Intent() //Intent类用于封装程序中的操作
        gotoWx.setComponent(ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")) //启动另一个程序
        gotoWx.action = Intent.ACTION_MAIN //android.intent.action.MAIN为Action常量
        gotoWx.addCategory(Intent.CATEGORY_LAUNCHER) //App是有Launcher Activity的,因此Intent.CATEGORY_LAUNCHER为Category常量
        // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of stacking its
        // screen onto this one.
        gotoWx.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // When the target app is not installed, startActivity throws ActivityNotFoundException,
        // which the try block in initUI catches.
        mActivity.startActivity(gotoWx)
    }

    override fun initUI() {
        with(findViewById<TextView>(R.id.tv_copy)) {
            noDoubleClick {
                // When invite_url has never been stored, SpManager returns the given default, and
                // the message ends with no link after its last line break.
                Tools.copy(
                    "【${BaseApplication.getBaseApplication()
                        .getAppName()}】下载就能领2元，无需提现，直到到微信账户。\n点击下方链接下载安装，领取你的现金\n${SpManager.getString(
                        "invite_url",
                        ""
                    )}"
                )
                dismiss()
                this@ShareLinkDialog.showToast("复制成功")
                // The event post and the app launch share one try, so an exception from post also
                // skips the launch. The copy, dismissal and toast have already happened by then.
                try {
                    EventBus.getDefault().post(CopySuccessEvent())
                    jumpWx()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        with(findViewById<TextView>(R.id.tv_close)) {
            noDoubleClick {
                dismiss()
                Tools.showCommonDialog(mActivity, ShareLinkNoDialog(mActivity))
            }
        }
    }
}
