package com.jy.tchbq

import android.widget.TextView
import com.ht.hbq.ui.HomeActivity
import com.ht.hbq.ui.chat.ChatListFragment
import com.jy.tchbq.ui.LoginActivity
import com.jy.tchbq.ui.MyInitActivity
import com.jy.tchbq.ui.PermissActivity
import com.jy.tchbq.ui.SplashActivity
import com.jy.utils.cache.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun newUserAgreesLogsInAndReachesTheFourTabs() {
        val permiss = Robolectric.buildActivity(PermissActivity::class.java).setup().get()
        val privacy = ShadowDialog.getLatestDialog()
        privacy.findViewById<TextView>(R.id.tv_yes).performClick()
        val init = next(permiss, MyInitActivity::class.java).get()
        val splash = next(init, SplashActivity::class.java).get()
        val login = next(splash, LoginActivity::class.java).get()
        screenshot(login, "login")

        login.findViewById<android.view.View>(R.id.fl_agree).performClick()
        waitUntil { login.findViewById<android.view.View>(R.id.v_start).isEnabled }
        login.findViewById<android.view.View>(R.id.v_start).performClick()
        val home = next(login, HomeActivity::class.java).get()
        waitUntil { home.navigator.currentTag() == ChatListFragment::class.java.name }
        screenshot(home, "home")

        assertTrue(CacheManager.getToken().isNotEmpty())
        val bar = home.findViewById<com.jy.tchbq.view.BottomBar>(R.id.bottom_bar)
        val names = (0 until 4).map { bar.getChildAt(it).findViewById<TextView>(R.id.tab_name_tv).text.toString() }
        assertEquals(listOf("首页", "转盘", "闯关", "我的"), names)
    }
}
