/*
 * Drives the cash-withdrawal feature through Robolectric and the app's API, in three tests. The
 * first test goes through the home screen's withdraw fragment, its record list and the invite
 * module's TixianActivity. The second detaches and reattaches the fragment, then checks that it
 * can still launch coroutines. The third calls App.api directly while it moves the JVM default
 * time zone, to exercise per-day and one-time limits. The UI tests read selection state from the
 * drawable behind a view (resId) and read dialog text through okText. The API helpers share
 * whichever token signIn stored last, so call order decides which user each request acts for.
 */
package com.ht.hbq.ui.cash

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennolio.sharelib.TixianActivity
import com.fennolio.sharelib.TixianRecordActivity
import com.ht.hbq.dialog.TixianHintDialog
import com.jy.common.dialog.OKDialog
import com.jy.tchbq.App
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.utils.cache.CacheManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TixianFmTest : AppTest() {

    /**
     * Waits until the latest dialog is an OKDialog that is showing, then dismisses it before
     * returning its message. The next call's isShowing check therefore cannot match this same
     * dialog again.
     */
    private fun okText(): String {
        waitUntil { ShadowDialog.getLatestDialog().let { it is OKDialog && it.isShowing } }
        return ShadowDialog.getLatestDialog().run { dismiss(); findViewById<TextView>(R.id.common_ok_msg).text.toString() }
    }

    /**
     * Gives the resource id a view's background drawable was inflated from; the test treats
     * hbq_tx_bjkk_3 as the chosen option and hbq_tx_bjkk_4 as unchosen.
     */
    private fun resId(v: View) = shadowOf(v.background).createdFromResId

    @Test
    fun withdrawsTheNewUserOptionAndListsTheRecord() {
        val home = home()
        // Returns a fresh fragment view each call, so the screen can be closed with fl_back and
        // opened again.
        val open = {
            home.findViewById<View>(R.id.iv_tixian).performClick()
            home.supportFragmentManager.findFragmentByTag(TixianFm::class.java.name)!!.requireView()
        }
        var fm = open()
        // These are lambdas, not values, so they read fm on every call and follow it after fm is
        // reassigned to the reopened view.
        val rv = { fm.findViewById<RecyclerView>(R.id.rv) }
        val row = { i: Int -> rv().getChildAt(i) }
        val coins = { fm.findViewById<TextView>(R.id.tv_coin).text.toString().toInt() }
        waitUntil { rv().childCount == 4 }
        // The starting balance feeds the shortfall message below: with gift = 1200 the hint reads
        // 3000 - 1200 = 1800 short.
        val gift = coins()
        assertEquals(listOf("0.3元", "1元", "5元", "20元"), (0..3).map { row(it).findViewById<TextView>(R.id.tv_money).text.toString() })
        assertEquals("新人专享 剩余1次", row(0).findViewById<TextView>(R.id.tv_num).text.toString())

        // Not yet bound to WeChat: the first submit binds, which reloads the list and clears the choice.
        row(0).performClick()
        waitUntil { resId(row(0).findViewById(R.id.fl_bg)) == R.drawable.hbq_tx_bjkk_3 }
        fm.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { resId(row(0).findViewById(R.id.fl_bg)) == R.drawable.hbq_tx_bjkk_4 }
        // Each pair is a row index and its expected rejection: row 1 fails the claimed-packet
        // count rule, and row 0 fails the 3000 balance rule.
        for ((i, hint) in listOf(1 to "累计领取20个红包后可提现，当前0个", 0 to "红包券不足，还差${3000 - gift}红包券")) {
            row(i).performClick()
            Thread.sleep(600) // noDoubleClick ignores a second tap within 500 ms
            fm.findViewById<View>(R.id.btn_submit).performClick()
            assertEquals(hint, okText())
        }

        // Raises the balance on the server; the screen is then closed and reopened so it loads the
        // new values.
        runBlocking { repeat(10) { App.api.getRedPacket("ad", "video", "receive_red") } }
        fm.findViewById<View>(R.id.fl_back).performClick()
        fm = open()
        waitUntil { rv().childCount == 4 }
        val before = coins()
        row(0).performClick()
        fm.findViewById<View>(R.id.btn_submit).performClick()
        // A successful withdrawal shows TixianHintDialog and lowers the shown balance by exactly
        // 3000, the cost of the first option.
        waitUntil { ShadowDialog.getLatestDialog() is TixianHintDialog && coins() == before - 3000 }
        // The one-time option hides its remaining-count label once it has been used.
        assertEquals(View.INVISIBLE, row(0).findViewById<View>(R.id.tv_num).visibility)
        ShadowDialog.getLatestDialog().dismiss()

        fm.findViewById<View>(R.id.tv_record).performClick()
        val records = home.supportFragmentManager.findFragmentByTag(TixianRecordFm::class.java.name)!!.requireView().findViewById<RecyclerView>(R.id.rv)
        waitUntil { records.childCount == 1 }
        // A hidden view maps to "", so the list also asserts that the amount, the status and the
        // end-of-list footer are all visible on the single record.
        assertEquals(listOf("+0.3元", "审核中", "没有更多数据了"), listOf(R.id.balance, R.id.cashStatusTv, R.id.no_more_data_tv)
            .map { records.getChildAt(0).findViewById<TextView>(it).run { if (isShown) text.toString() else "" } })

        // The invite module's withdraw screen: the config's options, the first preselected.
        val tixian = Robolectric.buildActivity(TixianActivity::class.java).setup().get()
        val options = tixian.findViewById<RecyclerView>(R.id.rv)
        // Gives the indices of every row whose bgLl background is shape_tixian_sel, so the checks
        // below also prove that only one row is selected.
        val selected = { (0 until options.childCount).filter { resId(options.getChildAt(it).findViewById(R.id.bgLl)) == R.drawable.shape_tixian_sel } }
        waitUntil { options.childCount == 4 }
        assertEquals(listOf(0), selected())
        options.getChildAt(2).performClick()
        waitUntil { selected() == listOf(2) }
        tixian.findViewById<View>(R.id.tv_tixian_mingxi).performClick()
        next(tixian, TixianRecordActivity::class.java)
    }

    @Test
    fun aViewRecreatedOnTheSameScreenStillRunsItsCoroutines() {
        val home = home()
        home.findViewById<View>(R.id.iv_tixian).performClick()
        val fm = home.supportFragmentManager.findFragmentByTag(TixianFm::class.java.name) as TixianFm
        // Each commitNow runs synchronously, so the old view is destroyed and a new one created
        // before launch is called.
        home.supportFragmentManager.run { beginTransaction().detach(fm).commitNow(); beginTransaction().attach(fm).commitNow() }
        // TixianFm is used as a CoroutineScope. If that scope had been cancelled with the first
        // view, the empty job would end up cancelled instead of completing.
        assertFalse(fm.launch {}.also { runBlocking { it.join() } }.isCancelled)
    }

    /**
     * Stores the token issued for this device id, so every later API call in the test acts as that
     * user until signIn runs again.
     */
    private fun signIn(device: String) =
        CacheManager.updateToken(runBlocking { App.api.getToken(hashMapOf("device_id" to device)) }.data.user.apiToken)

    private fun take(id: String) = runBlocking { App.api.tixian(id, "device", "", "") }.message
    /**
     * Returns each claim's response code in order, which lets the caller see where a limit starts.
     */
    private fun claim(n: Int) = runBlocking { (1..n).map { App.api.getRedPacket("ad", "video", "receive_red").code } }
    private fun coins() = runBlocking { App.api.withdrawIndex() }.data.memberCurrencyInfo.currencyNum

    @Test
    fun serverChecksBalanceRuleAndTimesPerDayOrForLife() {
        // The server's day is its local date: a day far west of UTC, then a later one far east.
        val zone = TimeZone.getDefault()
        // The server's message for an accepted withdrawal, compared in every success case below.
        val done = "提现申请已提交，最晚1个工作日内转入您的微信账号"
        try {
            // Etc/GMT+12 is UTC-12 (the POSIX sign is inverted), the earliest local date at any
            // given moment.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
            signIn("new")
            assertEquals("红包券不足，还差${3000 - coins()}红包券", take("1"))
            assertEquals("累计领取20个红包后可提现，当前0个", take("2"))
            claim(30)
            val before = coins()
            assertEquals(done to before - 3000, take("1") to coins())
            assertEquals("该档位仅可提现1次", take("1"))

            signIn("daily")
            // The first 30 claims return 200 and the 31st returns 251, so one local day allows 30
            // claims.
            assertEquals(List(30) { 200 } + 251, claim(31))
            // Etc/GMT-14 is UTC+14, 26 hours ahead of the previous zone, so the same moment falls
            // on a later local date and the daily count starts again.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
            assertEquals(List(30) { 200 }, claim(30))
            assertEquals("累计活跃3天后可提现，当前2天", take("3"))
            val coins = coins()
            // Option 2 costs 10000, and the balance must drop by exactly that amount.
            assertEquals(done to coins - 10000, take("2") to coins())
            assertEquals("今日该档位提现次数已用完，明天再来吧~", take("2"))
            signIn("new")
            // The one-time limit on option 1 still holds for the first user after the date change.
            assertEquals("该档位仅可提现1次", take("1"))
        } finally {
            // Restores the original zone so other tests are not run in a shifted zone.
            TimeZone.setDefault(zone)
        }
    }
}
