/*
 * Tests the family chat group's scripted messages and the system-notice screen, both reached from
 * the home chat list. The script is stored as ChatFamilyMsgBean rows with isShowed and
 * isTaskFinished flags. It pauses at each red packet or quiz task until that task is done, carries
 * on when the screen is reopened, and starts over after its last message. front looks fragments up
 * by class-name tag, first in the activity's manager and then inside HomeFm's children. row lays
 * the list out on a very tall canvas, so any position has a bound view.
 */
package com.ht.hbq.ui.chat

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ht.hbq.DataRepository
import com.ht.hbq.bean.ChatFamilyMsgBean
import com.ht.hbq.ui.HomeActivity
import com.ht.hbq.ui.HomeFm
import com.jy.tchbq.App
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.ui.fm.DatiFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class FamilyGroupTest : AppTest() {

    /**
     * Searches the activity's fragment manager first, then HomeFm's child manager, where the chat
     * list fragments sit; cast fails if neither manager has the tag.
     */
    private fun <T : Fragment> HomeActivity.front(type: Class<T>): T {
        val home = supportFragmentManager.findFragmentByTag(HomeFm::class.java.name)!!
        val f = supportFragmentManager.findFragmentByTag(type.name) ?: home.childFragmentManager.findFragmentByTag(type.name)
        return type.cast(f)!!
    }

    private fun row(position: Int, fragment: Fragment): View {
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv)
        // A 20000-pixel exact height lets the RecyclerView bind every row, so
        // findViewHolderForAdapterPosition does not return null for rows below a normal screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun familyScriptPlaysHoldsOnTasksAndResumesAndNoticesListWithdrawals() {
        val home = home()
        // Waits for the red packet config before opening any chat.
        waitUntil { DataRepository.instance().mPacketConfigResp != null }
        val list = home.front(ChatListFragment::class.java)
        row(0, list).performClick()
        var family = home.front(ChatFamilyFm::class.java)

        // Two texts, then the red packet, which holds the script until it is claimed.
        waitUntil(Duration.ofSeconds(1)) { family.adapterData.size == 3 }
        // Another 30 simulated seconds add nothing, which shows that the unclaimed packet holds
        // the script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(3, family.adapterData.size)
        // The three delivered messages are stored as shown.
        assertEquals(3, ChatFamilyMsgBean.findData().count { it.isShowed })

        val before = DataRepository.instance().coin
        ChatJzqClickVideoCall(family).back() // an ad clicked earlier: this packet's video is only watched
        row(2, family).findViewById<View>(R.id.fl_hongbao).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_hb_open).performClick()
        waitUntil { home.navigator.currentTag() == HongbaoDetailFm::class.java.name }
        // Claiming the packet resets the clicked-video state.
        assertEquals(false, family.isClickVideo)
        val bonus = home.front(HongbaoDetailFm::class.java).requireView().findViewById<TextView>(R.id.tv_coin).text.toString().toInt()
        // The stored balance rises by exactly the bonus shown in the detail screen.
        assertEquals(before + bonus, DataRepository.instance().coin)
        // The third stored row becomes a claimed packet whose task is finished.
        ChatFamilyMsgBean.findData()[2].let { assertEquals(1004, it.msgType); assertEquals(true, it.isTaskFinished) }
        home.onBackPressed()

        // The script goes on to the quiz task, which holds it again; a reopened screen resumes.
        waitUntil(Duration.ofSeconds(1)) { family.adapterData.size == 7 }
        family.requireView().findViewById<View>(R.id.fl_back).performClick()
        row(0, list).performClick()
        // The reopened screen is a new fragment, so it is looked up again.
        family = home.front(ChatFamilyFm::class.java)
        waitUntil { family.adapterData.size == 7 }
        // The claimed packet is still shown as claimed when the script resumes.
        assertEquals(1004, family.adapterData[2].msgType)
        row(6, family).findViewById<View>(R.id.fl_type_5).performClick()
        val dati = home.front(DatiFragment::class.java)
        // Answers with option 0 once per question in the server's settings, so the number of taps
        // follows the configured quiz.
        repeat(server.settings().getAsJsonArray("questions").size()) { dati.requireView().findViewById<View>(R.id.tv_option_0).performClick() }
        dati.requireView().findViewById<View>(R.id.tv_finish).performClick()
        // Finishing the quiz lets the script add its eighth message.
        waitUntil(Duration.ofSeconds(1)) { family.adapterData.size == 8 }
        family.requireView().findViewById<View>(R.id.fl_back).performClick()

        // System messages: none yet, then a withdrawal shows as submitted.
        row(2, list).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "暂无消息" }
        home.onBackPressed()
        runBlocking {
            // A failed withdrawal is followed by one more claim, and the loop ends on the first
            // accepted withdrawal.
            while (!App.api.tixian("1", "device", "0", "0").success()) App.api.getRedPacket("ad", "see_video", "receive_red")
        }
        row(2, list).performClick()
        val notice = home.front(ChatNoticeFm::class.java)
        waitUntil { notice.requireView().findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 1 }
        val record = row(0, notice)
        // The notice shows the submitted withdrawal with its amount.
        assertEquals("已提交申请", record.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("您提交的提现0.3元申请正在处理，最晚1个工作日内转入您的微信账号", record.findViewById<TextView>(R.id.tv_msg).text.toString())
    }

    @Test
    fun theLastFamilyMessageIsShownThenTheScriptStartsOver() {
        val home = home()
        waitUntil { DataRepository.instance().mPacketConfigResp != null }
        val list = home.front(ChatListFragment::class.java)
        val reopen = {
            Thread.sleep(600) // noDoubleClick ignores a second tap within 500 ms
            row(0, list).performClick()
            home.front(ChatFamilyFm::class.java)
        }
        reopen().requireView().findViewById<View>(R.id.fl_back).performClick()
        // Marks every stored message but the last as shown and finished, and saves each by id, so
        // reopening jumps straight to the final message.
        ChatFamilyMsgBean.findData().dropLast(1).forEach { it.isShowed = true; it.isTaskFinished = true; it.update(it.id) }
        var family = reopen()
        // All 13 script messages are shown, the last being the closing line.
        assertEquals(listOf(13, "明天见"), listOf(family.adapterData.size, family.adapterData.last().msg))
        assertEquals(true, ChatFamilyMsgBean.findData().all { it.isShowed })
        family.requireView().findViewById<View>(R.id.fl_back).performClick()
        family = reopen()
        // Once the whole script has been shown, reopening starts it over: one message is shown and
        // the other flags are cleared.
        assertEquals(listOf(1, 1), listOf(family.adapterData.size, ChatFamilyMsgBean.findData().count { it.isShowed }))
    }
}
