package com.jy.tchbq

import android.widget.TextView
import com.jy.utils.cache.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun newUserAgreesLogsInAndReachesTheFourTabs() {
        val home = home()
        screenshot(home, "home")

        assertTrue(CacheManager.getToken().isNotEmpty())
        val bar = home.findViewById<com.jy.tchbq.view.BottomBar>(R.id.bottom_bar)
        val names = (0 until 4).map { bar.getChildAt(it).findViewById<TextView>(R.id.tab_name_tv).text.toString() }
        assertEquals(listOf("首页", "转盘", "闯关", "我的"), names)
    }
}
