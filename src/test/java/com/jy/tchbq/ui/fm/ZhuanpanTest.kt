package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.TextView
import com.ht.hbq.DataRepository
import com.jy.common.dialog.LoadProgressDialog
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.dialog.JiangpinDialog
import com.jy.tchbq.utils.PublicUtils
import com.jy.tchbq.view.BottomBar
import com.jy.utils.cache.CacheManager
import com.jy.utils.utils.UI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h480dp-xxhdpi")
class ZhuanpanTest : AppTest() {

    @Test
    fun drawsFreeThenAfterVideoUntilTheDayIsUsedUp() {
        val home = home()
        val coins = DataRepository.instance().coin
        home.findViewById<BottomBar>(R.id.bottom_bar).getChildAt(1).performClick()
        val count = { home.findViewById<TextView>(R.id.tv_cj_num).text.toString() }
        val go = home.findViewById<TextView>(R.id.v_go)
        waitUntil { count() == "剩余次数：6次" }
        // On this short screen the button would pass the content's bottom (from UpdateLayoutEvent): the wheel shrinks.
        val wheel = home.findViewById<View>(R.id.centerlayout)
        val small = (UI.getScreenWidth() * 0.7f).toInt()
        waitUntil { wheel.layoutParams.width == small }
        assertEquals(small, wheel.layoutParams.height)

        var won = 0
        for (left in 5 downTo 1) {
            val before = ShadowDialog.getShownDialogs().size
            go.performClick()
            waitUntil { ShadowDialog.getLatestDialog().let { it is JiangpinDialog && it.isShowing } }
            val shown = ShadowDialog.getShownDialogs().drop(before)
            // Only the first draw is free; the others play the rewarded video (its loading dialog) first.
            assertEquals(left < 5, shown.any { it is LoadProgressDialog })
            val prize = ShadowDialog.getLatestDialog()
            val num = prize.findViewById<TextView>(R.id.tv_num)
            // The wheel stopped on the prize's sector: the doubling card at 1, coins at 2 to 4.
            val stop = home.findViewById<View>(R.id.turntable_iv).rotation
            if (num.visibility == View.VISIBLE) {
                won += num.text.removePrefix("x").toString().toInt()
                assertTrue(stop in listOf(420f, 480f, 540f))
            } else assertEquals(720f, stop)
            prize.findViewById<View>(R.id.iv_close).performClick()
            waitUntil { count() == "剩余次数：${left}次" }
            Thread.sleep(600)
        }

        // The last draw is spent elsewhere (another device): the server answers 221, which zeroes the counts.
        val draw = URL("${com.jy.common.net.ApiService.baseUrl}/api_v2/luckDraw").openConnection() as HttpURLConnection
        draw.requestMethod = "POST"
        draw.setRequestProperty("token", CacheManager.getToken())
        assertTrue(draw.inputStream.reader().readText().contains("\"code\":200"))
        go.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "今天抽奖次数已用完，明天再来吧~" }
        assertEquals("剩余次数：0次", count())
        waitUntil { go.text.startsWith("下次刷新 ") }
        screenshot(home, "zhuanpan")
        assertEquals(small, wheel.width)
        Thread.sleep(600)
        go.performClick()
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.common_ok_msg)?.text == "今天抽奖次数已用完，明天再来吧~" }

        // The coin prizes were added to the balance the chat list shows.
        home.findViewById<BottomBar>(R.id.bottom_bar).getChildAt(0).performClick()
        assertEquals(PublicUtils.formatFloat((coins + won) / 10000f), home.findViewById<TextView>(R.id.tv_money).text)
    }
}
