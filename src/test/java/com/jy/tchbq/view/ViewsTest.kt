/*
 * Robolectric tests of custom views: the circular progress ring drawn to real pixels, the
 * three-second countdown image, the fruit exchange view, the share pages and the floating home
 * icon driven by EventBus events. Native graphics mode makes view.draw paint real pixels, so the
 * ring's colours can be read back from a Bitmap. Each test gets a plain Activity built on first
 * use.
 */
package com.jy.tchbq.view

import android.app.Activity
import android.graphics.*
import android.os.Looper
import android.view.*
import android.widget.TextView
import com.fennolio.adupload.RedPackCloseEvent
import com.jy.tchbq.AppTest
import com.jy.tchbq.CunqianGuanTool
import com.jy.tchbq.R
import com.jy.tchbq.resp.AdvanceRule
import com.jy.tchbq.resp.TreeDetail
import com.jy.tchbq.view.share.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewsTest : AppTest() {
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun circularProgressViewReadsItsAttributesAndSweepsFromTheTop() {
        // Red back ring, blue progress ring, both 10 px wide, progress 25 (a quarter turn).
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.cpv_back_color, "#FF0000").addAttribute(R.attr.cpv_back_width, "10px")
            .addAttribute(R.attr.cpv_prog_color, "#0000FF").addAttribute(R.attr.cpv_prog_width, "10px")
            .addAttribute(R.attr.cpv_progress, "25").build()
        val view = CircularProgressView(activity, attrs)
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        view.measure(exactly, exactly)
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The ring (centre 50,50, radius 45) is blue a quarter turn clockwise from the top, red elsewhere.
        assertEquals(Color.BLUE, bitmap.getPixel(84, 21))
        assertEquals(Color.RED, bitmap.getPixel(18, 18))
        assertEquals(Color.RED, bitmap.getPixel(50, 95))

        // Wider than high: the centre fill (black) sits within the rings around 100,50.
        view.setBgColor(R.color.black)
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), exactly)
        view.layout(0, 0, 200, 100)
        val wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(wide))
        // (30,50) is 70 px from the centre and (74,95) about 52 px, both beyond the ring's outer
        // edge of 50 (radius 45 plus half the 10 px width), so they stay transparent: the ring
        // follows the height and does not stretch to the width.
        assertEquals(listOf(Color.BLACK, 0, 0), listOf(wide.getPixel(100, 50), wide.getPixel(30, 50), wide.getPixel(74, 95)))
    }

    @Test
    fun countDownImageViewShowsThreeTwoOneThenCallsBackOnce() {
        val view = CountDownImageView(activity)
        activity.setContentView(view)
        val done = mutableListOf<Long>()
        view.setCallBack(object : TimeCoutdown.CallBack {
            override fun callBack(time: Long) { done += time }
        })
        view.start()
        val shown = (1..5).map { idle(1000); shadowOf(view.drawable).createdFromResId }
        val (three, two, one) = listOf(R.drawable.hbq_gqym_djs_3, R.drawable.hbq_gqym_djs_2, R.drawable.hbq_gqym_djs_1)
        // The images step 3, 2, 1 a second apart, then stay on 1 for the two extra seconds.
        assertEquals(listOf(three, two, one, one, one), shown)
        // The callback fires exactly once, even while time keeps running.
        assertEquals(1, done.size)
    }

    @Test
    fun duihuanViewShowsTheShortfallAndExchangesOnlyWithEnoughFruit() {
        val view = LayoutInflater.from(activity).inflate(R.layout.view_duihuan, null) as DuihuanView
        activity.setContentView(view)
        var exchanged = 0
        view.setAdvanceRule(AdvanceRule(10, "0.3", 2), TreeDetail(7))
        view.setCashClickLisener { exchanged++ }
        // The shortfall of 3 is 10 minus the 7 fruit in the TreeDetail.
        assertEquals("还差3个苹果可兑换0.3元", view.findViewById<TextView>(R.id.desc).text.toString())
        view.findViewById<View>(R.id.tixianbtn).performClick()
        assertEquals("当前水果数量不足，快去浇水吧", ShadowToast.getTextOfLatestToast())
        // While fruit is short, a tap only shows a toast and never reaches the listener.
        assertEquals(0, exchanged)

        view.setAdvanceRule(AdvanceRule(10, "0.3", 2), TreeDetail(12))
        // At 12 fruit, which is at least 10, the text switches to "completed".
        assertEquals("已完成，可兑换0.3元", view.findViewById<TextView>(R.id.desc).text.toString())
        idle(1000)
        view.findViewById<View>(R.id.tixianbtn).performClick()
        assertEquals(1, exchanged)
    }

    @Test
    fun sharePagesBuiltWithTheirIndexHoldOneLayoutEach() {
        val pages = listOf(ShareItemView(activity, 0), ShareErweimaView(activity, 3), ShareLinkUrlView(activity, 3))
        // A page built with any of the indices used here holds exactly one child, its inflated
        // layout.
        assertEquals(listOf(1, 1, 1), pages.map { it.childCount })
    }

    @Test
    fun homeFloatIsAddedOnceAndShowsTheCpmIconBetweenShowAndHideEvents() {
        // Resetting the static flag clears any addition made by an earlier test, so the two calls
        // below test the guard that lets only one CusLin into the content view.
        CunqianGuanTool.viewAdded = false
        CunqianGuanTool.addView(activity)
        CunqianGuanTool.addView(activity)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(1, (0 until content.childCount).count { content.getChildAt(it) is CusLin })
        val icon = activity.findViewById<View>(R.id.cpmbtnx)
        assertFalse(icon.isShown)
        EventBus.getDefault().post(RedPackCloseEvent(1))
        // An event with a positive time shows the icon, and the change is visible as soon as post
        // returns.
        assertTrue(icon.isShown)
        EventBus.getDefault().post(RedPackCloseEvent(-1))
        // An event with -1 hides it again.
        assertFalse(icon.isShown)
    }
}
