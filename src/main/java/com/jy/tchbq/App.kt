package com.jy.tchbq

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.fennolio.sharelib.ShareInterface
import com.fennolio.sharelib.TixianResp
import com.ht.hbq.ui.BaseMainActivity
import com.jy.common.BaseApplication
import com.jy.common.net.ApiService
import com.umeng.pluginx.ClipboardInviteHandler

/**
 * The Application. It is also its own activity lifecycle callbacks (MyInitActivity registers it):
 * it counts started activities, puts the piggy-bank float on the home screen and checks the clipboard for an invite.
 */
class App : BaseApplication(), Application.ActivityLifecycleCallbacks, ShareInterface {

    private var activeCount = 0

    init {
        current = this
    }

    /** Activities started and not yet stopped. */
    fun getActiveCount(): Int = activeCount

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        activeCount++
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is BaseMainActivity) {
            CunqianGuanTool.addView(activity)
            // The home screen comes to the front: an inviter left on the clipboard as "key:<id>" is bound.
            ClipboardInviteHandler().checkClipboard("key")
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (activeCount > 0) activeCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    // Share poster layout, in px on share_bg.png.
    override fun qrCodeSize(): Int = 190

    override fun getQrCodeRect(): Rect = Rect(500, 1060, 690, 1250)

    // left/top place the avatar; right/bottom are read as its width/height.
    override fun getHeadImageRect(): Rect = Rect(50, 1060, 80, 80)

    override fun getUidRect(): Rect = Rect(280, 1122, 480, 1154)

    override fun getNickNameRect(): Rect = Rect(160, 1080, 400, 1108)

    override fun shareTixianItem(item: TixianResp, itemView: View) {
        itemView.contentDescription = "提现${item.balance}元"
    }

    override fun shouyingshuomingUrl(): String = ApiService.baseUrl + "/h5/shouyishuoming.html"

    companion object {
        private var current: App? = null

        /** The running App. */
        fun getInstance(): App = current!!

        fun getApp(): App? = current

        val api: AppApi by lazy { ApiService().createApi(AppApi::class.java) }

        /** The update check runs once per process. */
        var isUpdateDialogShowed = false

        /** Whether red packets may still be claimed today (restored per day from SpManager). */
        var isCanLingqu = true

        /** Set at login from the server's is_new; drives the new-user guide. */
        @set:JvmName("updateNewUser")
        var newUser = false

        fun isNewUser(): Boolean = newUser

        fun setNewUser(value: Boolean) {
            newUser = value
        }
    }
}
