/*
 * Walks the mine tab and each screen it opens, checking what is shown against the test server and
 * the local caches. front() finds the fragment under the navigator's current tag, first in the
 * activity's fragment manager and then inside HomeFm's child manager, and returns its view. tap()
 * and text() act on that view, so they follow whichever screen is in front. The home field must be
 * set before any of them is called, and the steps depend on each other's navigation, so they run
 * in order.
 */
package com.jy.tchbq.ui.fm

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galtevel.dogand.dialog.ShareDialog
import com.ht.hbq.DataRepository
import com.ht.hbq.ui.HomeActivity
import com.ht.hbq.ui.HomeFm
import com.ht.hbq.ui.cash.TixianFm
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.dialog.RenqizhiDialog
import com.jy.tchbq.dialog.ZhuxiaoDialog
import com.jy.tchbq.ui.H6Activity
import com.jy.tchbq.utils.SoundPlay
import com.jy.tchbq.view.BottomBar
import com.jy.utils.cache.CacheManager
import com.jy.utils.cache.SpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTabTest : AppTest() {

    /**
     * Set by the test; front(), tap() and text() throw until it is.
     */
    private lateinit var home: HomeActivity

    private fun front(): View {
        val tag = home.navigator.currentTag()
        val host = home.supportFragmentManager.findFragmentByTag(HomeFm::class.java.name)!!
        // Screens opened over HomeFm live in its child manager; the !! throws when neither manager
        // holds the tag.
        val f: Fragment = home.supportFragmentManager.findFragmentByTag(tag) ?: host.childFragmentManager.findFragmentByTag(tag)!!
        return f.requireView()
    }

    /** Taps [id] on the front screen; [then]: the screen it opens. */
    private fun tap(id: Int, then: Class<*>? = null) {
        front().findViewById<View>(id).performClick()
        // Without [then] nothing is awaited, so callers assert right after the click.
        if (then != null) waitUntil { home.navigator.currentTag() == then.name }
    }

    private fun text(id: Int) = front().findViewById<TextView>(id).text.toString()

    @Test
    fun mineTabShowsTheUserAndOpensItsScreens() {
        home = home()
        // The balance shown on this tab comes from the packet config, so the test waits for it
        // before opening the tab.
        waitUntil { DataRepository.instance().mPacketConfigResp != null }
        // Child 3 of the bottom bar is the mine tab.
        home.findViewById<BottomBar>(R.id.bottom_bar).getChildAt(3).performClick()
        waitUntil { home.navigator.currentTag() == SetFragment::class.java.name }
        val id = CacheManager.getUserId()
        assertEquals(SpManager.getString("nickname", ""), text(R.id.tv_nickname))
        // The ID label is the user id after a full-width colon.
        assertEquals("ID：$id", text(R.id.tv_verify_code))
        assertEquals(DataRepository.instance().moneyStr, text(R.id.money))

        tap(R.id.tv_copy)
        val clip = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the user id on the system clipboard.
        assertEquals(id, clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        assertTrue(SoundPlay.getInstance().isPlaySound)
        // The switch flips the SoundPlay singleton's flag.
        tap(R.id.is_open_sound)
        assertFalse(SoundPlay.getInstance().isPlaySound)

        tap(R.id.qianbao, TixianFm::class.java)
        // Back from the wallet returns to the mine tab.
        home.onBackPressed()

        // Popularity: the server's score for this user, its paged ranking and the share dialog.
        tap(R.id.renqizhi, RenQiFragment::class.java)
        waitUntil { text(R.id.renqi_tv_msg).startsWith("你的人气值") }
        // A new user's popularity score is 0.
        assertEquals("0", text(R.id.renqi_tv))
        tap(R.id.paihangbang)
        val ranks = ShadowDialog.getLatestDialog() as RenqizhiDialog
        // Read without waiting, so the first page is already filled when the dialog is shown.
        assertEquals("1/3", ranks.findViewById<TextView>(R.id.pagenumber).text.toString())
        assertEquals(10, ranks.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        ranks.dismiss()
        tap(R.id.fenxiang)
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
        ShadowDialog.getLatestDialog().dismiss()
        // Back from the popularity screen returns to the mine tab.
        home.onBackPressed()

        tap(R.id.yijian, FeedbackFragment::class.java)
        // Submitting feedback returns to the mine tab.
        tap(R.id.tijiao, SetFragment::class.java)

        // Cancelling the account needs the agreement ticked, then returns to this tab.
        tap(R.id.ll_aqzx, SafeCenterFm::class.java)
        tap(R.id.ll_zhuxiao, LogoutAccountFm::class.java)
        tap(R.id.tv_zhuxiao)
        // Without the agreement ticked, the cancel button only shows this toast.
        assertEquals("请先勾选注销协议", ShadowToast.getTextOfLatestToast())
        tap(R.id.tv_xieyi, ZhuxiaoXieyiFm::class.java)
        home.onBackPressed()
        tap(R.id.fl_agree)
        Thread.sleep(600) // noDoubleClick ignores a second tap within 500 ms
        tap(R.id.tv_zhuxiao)
        // With the agreement ticked, the same button reveals rl_1, where tv_zhuxiao_1 asks for
        // confirmation.
        assertEquals(View.VISIBLE, front().findViewById<View>(R.id.rl_1).visibility)
        tap(R.id.tv_zhuxiao_1)
        (ShadowDialog.getLatestDialog() as ZhuxiaoDialog).findViewById<View>(R.id.tv_zhuxiao_ok).performClick()
        // Confirming in ZhuxiaoDialog brings the mine tab back to the front.
        waitUntil { home.navigator.currentTag() == SetFragment::class.java.name }

        // Both agreement rows open H6Activity, started from the home screen.
        for (row in listOf(R.id.ll_yhxy, R.id.ll_yszc)) {
            tap(row)
            val web = next(home, H6Activity::class.java).get()
            val url = web.intent.getStringExtra("url")!!
            assertTrue(url.startsWith("http"))
            // The page loads the same address that its "url" extra carries.
            assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }

        // The exit row only asks: the activity keeps running until 确定 is tapped.
        tap(R.id.tuichu)
        val ask = ShadowDialog.getLatestDialog()
        assertFalse(home.isFinishing)
        val ok = ArrayList<View>()
        // findViewsWithText also finds views whose text merely contains 确定, so single() filters
        // for the exact text, and it throws unless there is exactly one.
        ask.window!!.decorView.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT)
        ok.single { (it as TextView).text == "确定" }.performClick()
        assertTrue(home.isFinishing)

        // The next start shows the sound switch as left.
        home = launch(HomeActivity::class.java).get()
        home.findViewById<BottomBar>(R.id.bottom_bar).getChildAt(3).performClick()
        waitUntil { home.navigator.currentTag() == SetFragment::class.java.name }
        // Tag "0" is the sound switch's state after the toggle at 550.
        assertEquals("0", front().findViewById<View>(R.id.is_open_sound).tag)
    }
}
