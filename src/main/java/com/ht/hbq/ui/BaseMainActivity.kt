/*
 * Hosts the main screen: initUI opens HomeFm into the container from viewId() and caches ads, and
 * initData runs the update check and reports an event chosen by the user id's parity. It listens
 * on EventBus for reward events, which add to the repository count and broadcast a RefreshEvent,
 * and for token-invalid events, which clear the token, open login and finish. The companion flag
 * isCreate is true between onCreate and onDestroy, and finish() tears down the banner, the
 * repository and a shared view flag.
 */
package com.ht.hbq.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.fennolio.adupload.LingQuEvent
import com.fennolio.yy.Report
import com.pelvonia.base.ui.OneActivity
import com.ht.hbq.DataRepository
import com.ht.hbq.R
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.event.HBDetailCloseEvent
import com.ht.hbq.event.RefreshEvent
import com.ht.hbq.ui.chat.ChatListFragment
import com.jiayou.ad.banner.BannerManger61
import com.jy.common.BaseApplication
import com.jy.common.Tools
import com.jy.common.event.TokenInvalidEvent
import com.jy.common.ext.showToast
import com.jy.tchbq.App
import com.jy.tchbq.CunqianGuanTool
import com.jy.tchbq.ui.LoginActivity
import com.jy.tchbq.ui.fm.CenterFragment
import com.jy.tchbq.ui.fm.SetFragment
import com.jy.tchbq.ui.fm.ZhuanpanFragment
import com.jy.tchbq.utils.GuidViewTool
import com.jy.tchbq.utils.UpdateTools
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseMainActivity : OneActivity() {
    private var bannerManger61: BannerManger61? = null
    var isFirst = true


    private var lastBackPressTime: Long = 0
    /**
     * Back presses while one of these fragments is the current navigator tag need a second press
     * to exit; the entries are class names, so they only match tags equal to those names.
     */
    private val closeList = arrayListOf<String>(
        ChatListFragment::class.java.name,
        ZhuanpanFragment::class.java.name,
        CenterFragment::class.java.name,
        SetFragment::class.java.name
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        FullTool.init(this)
        super.onCreate(savedInstanceState)
        isCreate = true

        window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    override fun initUI() {
        BaseApplication.pointStart()
        navigator.open(HomeFm(), viewId())
        CacheManager.cacheAd(this)
    }

    override fun initData() {
        // The update check runs only while this App-wide flag is false, so later instances skip
        // it.
        if (!App.isUpdateDialogShowed) {
            UpdateTools.checkUpdate(mActivity, false)
            App.isUpdateDialogShowed = true
        }

        try {
            val userId = CacheManager.getUserId()
            // toInt() throws on a non-numeric or overflowing id; the empty catch then sends no
            // event. For example, "7" gives 1 and reports "js", "8" gives 0 and reports "os", and
            // "-7" gives -1, which also reports "js".
            if (userId.toInt() % 2 != 0) {
                Report.onEvent("js", "用户启动时检测到用户ID为奇数，上报友盟进行埋点，每天每个用户只上报一次")
            } else {
                Report.onEvent("os", "用户启动时检测到用户ID为ou数，上报友盟进行埋点，每天每个用户只上报一次")
            }
        } catch (e: Exception) {
        }
    }


    override fun layoutId(): Int {
        return R.layout.hbq_activity_home
    }


    override fun onResume() {
        super.onResume()
        // The key changes with Tools.today(), so a day with no stored value reads the default of
        // true.
        App.isCanLingqu = SpManager.getBoolean(Tools.today() + "_lingqu", true)
        val stringExtra = mActivity.intent.getStringExtra("from")
        if (!TextUtils.isEmpty(stringExtra)) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addAmonet(lingquEvent: LingQuEvent) {
        DataRepository.instance().addHbqNum(lingquEvent.amount)
        EventBus.getDefault().post(RefreshEvent())
    }


    override fun onBackPressed() {
        GuidViewTool.getInstance().hide()
        EventBus.getDefault().post(HBDetailCloseEvent())
        val currentTag = navigator.currentTag()
        // An empty tag or one outside closeList falls through to the default back handling.
        if (!TextUtils.isEmpty(currentTag) && closeList.contains(currentTag)) {
            tryFinish()
        } else {
            super.onBackPressed()
        }
    }

    private fun tryFinish() {
        val last = System.currentTimeMillis()
        // Presses at 0 and 1500 ms are 1500 apart, which is within 2000, so the activity finishes;
        // presses at 0 and 2500 ms only show the toast.
        if (last - lastBackPressTime <= 2000) {
            finish()
        } else {
            showToast("再按一次返回退出应用")
        }
        // Updated on every press, so the two-second window is always measured from the latest
        // press.
        lastBackPressTime = last
    }


    /**
     * super is not called, so nothing is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {

    }


    override fun isRegisterEventBus(): Boolean {
        return true
    }


    override fun finish() {
        super.finish()
        // Cleanup runs after super.finish(), and an exception is only printed, never rethrown.
        try {
            bannerManger61?.destory()
            DataRepository.instance().destory()
            CunqianGuanTool.viewAdded = false
            ChatMsgBean.deleteOldData();

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reLoginEvent(event: TokenInvalidEvent) {
        CacheManager.clearToken()
        LoginActivity.jump(mActivity)
        finish()
    }

    companion object {
        var isCreate = false
        var hbDetail = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isCreate = false
        // The flag is reset both here and in finish().
        CunqianGuanTool.viewAdded = false
    }


}
