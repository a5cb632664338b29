/*
 * Tests the city chat group (ChatCityFm) on a phone-sized screen, where the looper clock controls
 * its timers. Each test opens the home screen, enters the group from the chat list and checks
 * server-backed effects: balances, stored ChatMsgBean rows and the dialogs shown. Across these
 * tests, msgType 4 marks an unclaimed red packet, 1004 a claimed one, 2 the user's own text and 5
 * a task row. ChatMsgBean.findData lists rows newest first, while the adapter lists them oldest
 * first. The helpers are openCity, claim, row, front, text and idle. Timers and delayed views only
 * run when idle advances the main looper or waitUntil is polling.
 */
package com.ht.hbq.ui.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.fennolio.adupload.XReceiver
import com.ht.hbq.DataRepository
import com.ht.hbq.bean.ChatMsgBean
import com.ht.hbq.ui.HomeActivity
import com.jy.common.Tools
import com.jy.tchbq.App
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.ui.MyInitActivity
import com.jy.tchbq.ui.SplashActivity
import com.jy.tchbq.ui.fm.ZhuanpanFragment
import com.jy.tchbq.utils.SoundPlay
import com.jy.tchbq.view.GuideView
import com.jy.utils.cache.SpManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The city group on a phone-sized screen; com.ht.hbq runs on the test clock, so its 20 s red-packet interval passes at once. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp", instrumentedPackages = ["com.ht.hbq"])
class ChatCityTest : AppTest() {

    @Test
    fun newUserClaimsTheCityGroupRedPacketAndSeesMessagesArrive() {
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.rv)
        // The balance text leaving its initial value shows that the home data has loaded.
        waitUntil { home.findViewById<TextView>(R.id.tv_money).text != "0.00元" }
        assertEquals(listOf("我的家族群", "同城群", "系统消息"), (0..2).map { text(list.getChildAt(it), R.id.tv_name) })
        val coins = DataRepository.instance().coin
        val city = openCity(home)
        // The group opens with one red packet row followed by four plain messages.
        assertEquals(listOf(4, 0, 0, 0, 0), city.adapterData.map { it.msgType })

        // The guide lights the row-0 red packet, and no message comes until it is tapped.
        waitUntil { home.findViewById<View>(R.id.agentweb_webview_id) != null }
        val guide = home.findViewById<GuideView>(R.id.agentweb_webview_id)
        // The guide is drawn once into an off-screen bitmap before its private lightRect field is
        // read by reflection.
        guide.draw(Canvas(Bitmap.createBitmap(guide.width, guide.height, Bitmap.Config.ARGB_8888)))
        val packetView = city.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fl_hongbao)
        val own = IntArray(2).also { guide.getLocationInWindow(it) }
        // Makes the packet's window position relative to the guide: a packet at (40, 300) with the
        // guide at (0, 24) gives (40, 276), the frame lightRect must contain.
        val at = IntArray(2).also { packetView.getLocationInWindow(it) }.mapIndexed { i, v -> v - own[i] }
        val lit = ReflectionHelpers.getField<RectF>(guide, "lightRect")
        assertTrue("$lit", lit.contains(RectF(at[0].toFloat(), at[1].toFloat(), at[0] + packetView.width.toFloat(), at[1] + packetView.height.toFloat())))
        // 25 simulated seconds pass with no new message, because the timer only starts once the
        // guide's packet is tapped.
        idle(25)
        assertEquals(5, city.adapterData.size)
        // Opening it plays the video and claims it on the server.
        guide.performClick()
        val packet = ShadowDialog.getLatestDialog()
        assertEquals("${city.adapterData[0].nickname}的红包", packet.findViewById<TextView>(R.id.tv_hb_sender).text)
        packet.findViewById<View>(R.id.tv_hb_open).performClick()
        val detail = front<HongbaoDetailFm>(home).requireView()
        val bonus = text(detail, R.id.tv_coin).toInt()
        assertTrue(bonus > 0)
        // Only the part before '≈' is compared, so the balance is checked without the converted
        // amount that follows it.
        assertEquals("当前余额${coins + bonus}红包券", text(detail, R.id.tv_duihuan).substringBefore('≈'))
        detail.findViewById<View>(R.id.fl_close).performClick()
        // Because findData lists newest first, last() is the group's original packet, which is now
        // stored as claimed.
        assertEquals(1004, ChatMsgBean.findData().last().msgType)

        // The timer brings the server's users and texts, a red packet with its sound within 20 s.
        idle(25)
        assertTrue(city.adapterData.size > 5 && city.adapterData.any { it.msgType == 4 })
        // SoundPlay keeps its SoundPool in a private field. Marking the raw sound as loaded lets
        // the shadow report whether play was called for it.
        val pool = SoundPlay::class.java.getDeclaredField("soundPool").also { it.isAccessible = true }.get(SoundPlay.getInstance()) as SoundPool
        shadowOf(pool).notifyResourceLoaded(com.ht.hbq.R.raw.hbq_hb, true)
        assertTrue(shadowOf(pool).wasResourcePlayed(com.ht.hbq.R.raw.hbq_hb))

        // Back on the list, the city row shows the newest message and the count since leaving.
        home.onBackPressed()
        // Message ids increase over time, so every stored row with an id above this one arrived
        // after the group was left.
        val seen = ChatMsgBean.findData()[0].id
        idle(10)
        val stored = ChatMsgBean.findData()
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The list row previews the newest message as a fixed prefix, the nickname, then either
        // the red-packet label for type 4 or the message text.
        val newest = stored[0].run { "[有人@我] $nickname:" + if (msgType == 4) "[红包]" else msg }
        assertEquals(newest, text(row, R.id.tv_msg))
        assertEquals(stored.count { it.id > seen }.toString(), text(row, R.id.tv_num))
    }

    @Test
    fun notificationTapClaimsTheActiveRedPacket() {
        val home = home()
        // One simulated second lets the home screen finish its startup before the balance is read.
        idle(1)
        val coins = DataRepository.instance().coin
        home.onBackPressed()
        home.onBackPressed()
        // The home activity is fully destroyed, so the notification path below must start the app
        // from its first activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home)

        val app = RuntimeEnvironment.getApplication()
        // The receiver is given an empty Intent; the test only needs the activity it starts, which
        // is MyInitActivity.
        XReceiver().onReceive(app, Intent())
        val init = Robolectric.buildActivity(MyInitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Follows the startup chain MyInitActivity, then SplashActivity, then HomeActivity, which
        // must open the reward detail with the bonus already added.
        val again = next(next(init, SplashActivity::class.java).get(), HomeActivity::class.java).get()
        val detail = front<HongbaoDetailFm>(again).requireView()
        val bonus = text(detail, R.id.tv_coin).toInt()
        assertTrue(bonus > 0)
        assertEquals("当前余额${coins + bonus}红包券", text(detail, R.id.tv_duihuan).substringBefore('≈'))
    }

    @Test
    fun pastTheDailyLimitRedPacketsOfferTheWheelForTheRestOfTheDay() {
        val home = home()
        // Thirty API claims use up the day's limit, which the server test in TixianFmTest shows to
        // be 30.
        runBlocking { repeat(30) { App.api.getRedPacket("ad", "see_video", "receive_red") } }
        val city = openCity(home)
        row(city, 0).findViewById<View>(R.id.fl_hongbao).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_hb_open).performClick()
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.desc) != null }
        val limit = ShadowDialog.getLatestDialog()
        assertEquals("今日观看视频次数已达上限~可前往转盘页面，不用看视频，免费领取奖励哦", limit.findViewById<TextView>(R.id.desc).text)
        // The default passed in is true, so reading false proves the app stored today's flag after
        // the server refused.
        assertFalse(SpManager.getBoolean(Tools.today() + "_lingqu", true))
        // The close button only appears after a delay, so the test waits for it before tapping.
        waitUntil { limit.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
        limit.findViewById<View>(R.id.iv_close).performClick()

        // The home screen restores today's flag, so the packet shows the tip without asking the server.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(home); callActivityOnResume(home) }
        row(city, 0).findViewById<View>(R.id.fl_hongbao).performClick()
        val tips = ShadowDialog.getLatestDialog()
        assertTrue(tips.findViewById<View>(R.id.desc) != null)
        waitUntil { tips.findViewById<View>(R.id.tv_ok).visibility == View.VISIBLE }
        tips.findViewById<View>(R.id.tv_ok).performClick()
        waitUntil { home.navigator.currentTag() == ZhuanpanFragment::class.java.name }
    }

    @Test
    fun eachMessageTypeHasItsBubbleAndSendingUnlocksAfterEightClaims() {
        val home = home()
        val city = openCity(home)
        val send = city.requireView().findViewById<View>(R.id.btn_send)
        send.performClick()
        // Sending is refused until 8 red packets have been claimed.
        assertEquals("累计领取8个红包即可畅所欲言", ShadowToast.getTextOfLatestToast())
        // Each claim waits for a new red packet to arrive, so this step also depends on the timer.
        repeat(8) { claim(home, city) }
        send.performClick()
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast())
        city.requireView().findViewById<EditText>(R.id.et_input).setText("大家好")
        Thread.sleep(600) // typing: the send button ignores taps within 500 ms of the last one
        send.performClick()

        val sent = row(city, city.adapterData.size - 1)
        assertEquals("大家好", text(sent, R.id.tv_msg))
        // The user's own bubble has no nickname view, unlike rows from other users.
        assertNull(sent.findViewById<View>(R.id.tv_nickname))
        assertEquals("大家好", ChatMsgBean.findData().first { it.msgType == 2 }.msg)
        // The claimed packet row shows the claimed marker.
        assertEquals(View.VISIBLE, row(city, city.adapterData.indexOfLast { it.msgType == 1004 }).findViewById<View>(R.id.iv_hongbao_yilingqu).visibility)
        // A type 5 task row opens the wheel screen when tapped.
        val task = row(city, city.adapterData.indexOfLast { it.msgType == 5 })
        assertEquals("玩转盘赢红包", text(task, R.id.tv_type_5_hint))
        task.findViewById<View>(R.id.fl_type_5).performClick()
        waitUntil { home.navigator.currentTag() == ZhuanpanFragment::class.java.name }
    }

    @Test
    fun unreadCountStopsAt99AndTheCityGroupShowsTheLast100Messages() {
        val home = home()
        openCity(home)
        // The tap on the guide's red packet ends the new-user state and starts the timer.
        waitUntil { home.findViewById<View>(R.id.agentweb_webview_id) != null }
        home.findViewById<View>(R.id.agentweb_webview_id).performClick()
        // Tapping the guide clears the new-user state.
        assertFalse(App.isNewUser())
        home.onBackPressed()
        // 400 simulated seconds of the timer produce more messages than the badge can show.
        idle(400)
        val badge = home.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_num)
        // The unread badge stops at "99" even though more messages arrived.
        assertEquals(View.VISIBLE to "99", badge.visibility to badge.text.toString())

        val city = openCity(home)
        val stored = ChatMsgBean.findData()
        // Storage keeps 100 messages, and the group shows them oldest first, the reverse of
        // findData's order.
        assertEquals(100, stored.size)
        assertEquals(stored.reversed().map { it.id }, city.adapterData.map { it.id })
        // Opening the group resets the unread count to zero.
        assertEquals(0, DataRepository.instance().unReadMsgNum)
    }

    @Test
    fun aRewardArrivingAfterTheGroupIsLeftStillMarksThePacketClaimed() {
        val home = home()
        val coins = DataRepository.instance().coin
        val city = openCity(home)
        row(city, 0).findViewById<View>(R.id.fl_hongbao).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_hb_open).performClick()
        // The group is left while the video is still playing, so the reward arrives with no group
        // screen open.
        city.requireView().findViewById<View>(R.id.fl_back).performClick() // before the video closes
        waitUntil { DataRepository.instance().coin > coins }
        // The reward still marks the original packet as claimed in storage.
        assertEquals(1004, ChatMsgBean.findData().last().msgType)
    }

    private fun openCity(home: HomeActivity): ChatCityFm {
        // Row 1 of the chat list is the city group, following the list order asserted in the first
        // test.
        home.findViewById<RecyclerView>(R.id.rv).getChildAt(1).performClick()
        return front(home)
    }

    /** Opens the newest unclaimed red packet in the city group, once one has arrived, and closes its detail. */
    private fun claim(home: HomeActivity, city: ChatCityFm) {
        // Waits at most one second, on the test clock, for a red packet. indexOfLast picks the
        // newest one, because the adapter lists oldest first.
        waitUntil(Duration.ofSeconds(1)) { city.adapterData.any { it.msgType == 4 } }
        row(city, city.adapterData.indexOfLast { it.msgType == 4 }).findViewById<View>(R.id.fl_hongbao).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_hb_open).performClick()
        front<HongbaoDetailFm>(home).requireView().findViewById<View>(R.id.fl_close).performClick()
    }

    /** Scrolls the city group to message [i] and returns its row. */
    private fun row(city: ChatCityFm, i: Int): View {
        val rv = city.requireView().findViewById<RecyclerView>(R.id.rv)
        // Scrolls again on each poll until a holder is bound at position i, because a row far from
        // the visible part has no view holder.
        waitUntil(Duration.ofMillis(20)) { rv.scrollToPosition(i); rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private inline fun <reified T : Fragment> front(home: HomeActivity): T {
        // Uses the fragment's class name as its tag, both in the navigator and in the fragment
        // manager, and waits until that fragment is the one in front.
        waitUntil { home.navigator.currentTag() == T::class.java.name }
        return home.supportFragmentManager.findFragmentByTag(T::class.java.name) as T
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
