/*
 * Drives the app's start-up through Robolectric, one screen at a time: the consent dialog on
 * PermissActivity, then MyInitActivity, SplashActivity, LoginActivity and HomeActivity, each
 * reached by next(), which waits for the previous screen's started intent and launches it. The
 * first test takes the agreed path through home() and checks the bottom bar's labels and the back
 * key. The second walks the decline prompts, the WeChat login gated by the agreement box, a second
 * start that reuses the saved consent and token, and a rejected token posted on EventBus. The
 * token in CacheManager and the list of shown dialogs carry state from one step to the next, so
 * the steps must run in this order.
 */
package com.jy.tchbq

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ht.hbq.ui.HomeActivity
import com.ht.hbq.ui.MainActivity
import com.ht.hbq.ui.cash.TixianFm
import com.ht.hbq.ui.chat.ChatListFragment
import com.jy.common.event.TokenInvalidEvent
import com.jy.tchbq.ui.LoginActivity
import com.jy.tchbq.ui.MyInitActivity
import com.jy.tchbq.ui.PermissActivity
import com.jy.tchbq.ui.SplashActivity
import com.jy.utils.cache.CacheManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun newUserAgreesLogsInReachesTheFourTabsAndExitsWithTwoBacks() {
        // home() leaves a saved token and the chat list in front, and the assertions below rely on
        // both.
        val home = home()
        // Only writes target/screenshots/home.png; nothing is asserted on it.
        screenshot(home, "home")

        assertTrue(CacheManager.getToken().isNotEmpty())
        val bar = home.findViewById<com.jy.tchbq.view.BottomBar>(R.id.bottom_bar)
        // Reads the label of each of the first four tabs; a bar with fewer children makes
        // getChildAt return null and the chained findViewById throws.
        val names = (0 until 4).map { bar.getChildAt(it).findViewById<TextView>(R.id.tab_name_tv).text.toString() }
        assertEquals(listOf("首页", "转盘", "闯关", "我的"), names)

        // Back on another screen closes it; on a root tab it asks once, then exits.
        home.findViewById<View>(R.id.iv_tixian).performClick()
        // Opening the cash screen goes through the main looper, so the test waits on the
        // navigator's tag instead of asserting right after the click.
        waitUntil { home.navigator.currentTag() == TixianFm::class.java.name }
        home.onBackPressed()
        // Asserted without waiting: this back press changes the tag before it returns.
        assertEquals(ChatListFragment::class.java.name, home.navigator.currentTag())
        home.onBackPressed()
        // The first back press on a root tab only shows the toast, which is why the activity is
        // still open at 141.
        waitUntil { ShadowToast.getTextOfLatestToast() == "再按一次返回退出应用" }
        assertTrue(!home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun declineAgreeWechatLoginSecondStartAndRejectedToken() {
        // The agreement link opens its page; declining twice closes the app.
        val first = Robolectric.buildActivity(PermissActivity::class.java).setup().get()
        // getLatestDialog is the most recently shown dialog, so each lookup below acts on
        // whichever prompt the previous click left in front.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yonghuxieyi).performClick()
        // The link starts a page whose intent carries the address in its "url" extra.
        assertTrue(shadowOf(first).nextStartedActivity.getStringExtra("url")!!.contains("sett/ues"))
        // The first decline only brings up a second prompt; declining that one finishes the
        // activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_no).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_no).performClick()
        assertTrue(first.isFinishing)

        // Declining, then "yes" on the second prompt, shows the policy again; agreeing goes on.
        val permiss = Robolectric.buildActivity(PermissActivity::class.java).setup().get()
        // Declining first, then tv_yes on the second prompt, brings the policy dialog back, and
        // its tv_yes is the agreement.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_no).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        val init = next(permiss, MyInitActivity::class.java).get()
        val login = next(next(init, SplashActivity::class.java).get(), LoginActivity::class.java).get()

        login.findViewById<View>(R.id.v_wx_login).performClick()
        // Tapping WeChat login with the box unticked only shows the toast and starts nothing.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先勾选用户协议" }
        login.findViewById<View>(R.id.fl_agree).performClick()
        Thread.sleep(600) // noDoubleClick drops a second tap within 500 ms of wall time
        login.findViewById<View>(R.id.v_wx_login).performClick()
        // The returned controller is not kept, but launch registers it, so it is still destroyed
        // after the test.
        next(login, HomeActivity::class.java)
        val token = CacheManager.getToken()
        assertTrue(token.isNotEmpty())

        // With consent and a token saved, the next start skips the dialog and the login screen.
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(PermissActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        // With consent saved, PermissActivity goes straight to MyInitActivity, and with a token
        // the splash screen goes to HomeActivity instead of LoginActivity.
        val splash = next(next(again, MyInitActivity::class.java).get(), SplashActivity::class.java).get()
        val home = next(splash, HomeActivity::class.java).get()
        // An act_type extra of 1 sends SplashActivity to MainActivity instead.
        val main = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("act_type", 1)).setup().get()
        next(main, MainActivity::class.java)

        // A token the server rejects sends the user back to the login screen without it.
        EventBus.getDefault().post(TokenInvalidEvent())
        assertEquals("", CacheManager.getToken())
        // The login screen is started from the home screen the user was on.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
