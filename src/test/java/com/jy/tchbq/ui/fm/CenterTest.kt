/*
 * Tests the levels tab, where a run is a quiz served by the test server. levels() opens the tab
 * and waits for its ranking rows, and answerAll() checks each question against the server's
 * "questions" JSON before tapping a right or wrong option. Stamina starts at 20; each run costs 5,
 * and when stamina is below 5 the start button plays a rewarded video for 10. Taps go through
 * tap(), which sleeps past the double-tap guard first. The top-level helpers are in package
 * com.jy.tchbq.ui.fm, so the other tests in that package can call them too.
 */
package com.jy.tchbq.ui.fm

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ht.hbq.DataRepository
import com.ht.hbq.ui.HomeActivity
import com.jy.tchbq.App
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.utils.recode.TiliUtils
import com.jy.tchbq.view.BottomBar
import com.jy.utils.cache.SpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Throws if the view is missing or is not a TextView.
 */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The coins the app holds from the server's answers. */
fun coins() = DataRepository.instance().mPacketConfigResp!!.currencyNum

/** Opens the levels tab, waits for the server's ranking and returns the tab's view. */
fun AppTest.levels(home: HomeActivity): View {
    // Child 2 of the bottom bar is the levels tab.
    home.findViewById<BottomBar>(R.id.bottom_bar).getChildAt(2).performClick()
    waitUntil { home.navigator.currentTag() == CenterFragment::class.java.name }
    val center = home.findViewById<View>(R.id.fm_center)
    // Waits for ranking rows as well as the tag, because the ranking arrives from the server after
    // the fragment is shown.
    waitUntil { center.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 }
    return center
}

/** Taps [id] past the double-tap guard. */
fun tap(home: HomeActivity, id: Int) {
    // The sleep is wall time, since the double-tap guard is not driven by the looper clock that
    // waitUntil advances.
    Thread.sleep(600)
    home.findViewById<View>(id).performClick()
}

/** Answers the server's questions in the quiz in front, as the seed gives them, each right when [right]. */
fun AppTest.answerAll(home: HomeActivity, right: Boolean) {
    val views = listOf(R.id.tv_option_0, R.id.tv_option_1, R.id.tv_option_2, R.id.tv_option_3).map { home.findViewById<TextView>(it) }
    server.settings().getAsJsonArray("questions").map { it.asJsonObject }.forEach { q ->
        assertEquals(q["topic"].asString, home.findViewById<TextView>(R.id.tv_topic).text.toString())
        // Labels start at 'A': option "x" at index 1 becomes "B. x".
        val options = q["option"].asJsonArray.mapIndexed { i, o -> "${'A' + i}. ${o.asString}" }
        assertEquals(options, views.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        val answer = q["answer"].asInt
        // A wrong answer takes the next option, wrapping round: answer 3 of 4 options taps option
        // 0.
        views[if (right) answer else (answer + 1) % options.size].performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CenterTest : AppTest() {

    /** Starts a run from the levels tab, answers it and returns to the tab. */
    private fun run(home: HomeActivity, right: Boolean) {
        tap(home, R.id.datibg)
        waitUntil { home.navigator.currentTag() == DatiFragment::class.java.name }
        answerAll(home, right)
        // tv_finish ends the run and brings back the levels tab.
        home.findViewById<View>(R.id.tv_finish).performClick()
        waitUntil { home.navigator.currentTag() == CenterFragment::class.java.name }
    }

    @Test
    fun levelsShowRankingRunTheQuizAndTopUpStamina() {
        val home = home()
        val center = levels(home)
        val list = center.findViewById<RecyclerView>(R.id.recyclerView)
        // The RecyclerView only has view holders for rows it has laid out, so each row is scrolled
        // to and waited for.
        val rows = (0 until 4).map { i ->
            list.scrollToPosition(i)
            waitUntil { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        val medals = rows.map { it.findViewById<View>(R.id.mingci_img).visibility }
        // Only the top three rows show a medal image; the fourth shows its number instead, checked
        // at 421.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), medals)
        assertEquals("4", rows[3].text(R.id.mingci))
        val me = center.findViewById<View>(R.id.myself)
        // The new user's own row shows its rank as 100+.
        assertEquals("100+", me.text(R.id.mingci))
        assertEquals(SpManager.getString("nickname", ""), me.text(R.id.jiazu))
        assertEquals("20/20", center.text(R.id.tili_tv))
        // The countdown to the round's end ticks.
        waitUntil(Duration.ofSeconds(1)) { center.text(R.id.daojishix).matches(Regex("\\d\\d:\\d\\d:\\d\\d")) }
        val first = center.text(R.id.daojishix)
        // Lets a second of wall time pass as well before waiting for the text to change.
        Thread.sleep(1100)
        waitUntil(Duration.ofSeconds(1)) { center.text(R.id.daojishix) != first }
        screenshot(home, "levels")

        run(home, right = true)
        val questions = server.settings().getAsJsonArray("questions").size()
        assertEquals("$questions", me.text(R.id.jifen))
        // One right run scores one point per question and costs 5 stamina: 20 becomes 15.
        assertEquals("15/20", center.text(R.id.tili_tv))
        repeat(3) { run(home, right = false) }
        assertEquals("$questions", me.text(R.id.jifen))
        // Three wrong runs cost 15 more, leaving 0, and add nothing to the score.
        assertEquals("0/20", center.text(R.id.tili_tv))

        // Below 5 stamina, start plays the video instead: 10 stamina, and the server pays for it.
        val coins = coins()
        tap(home, R.id.datibg)
        waitUntil { center.text(R.id.tili_tv) == "10/20" }
        assertEquals("获得10个体力", ShadowToast.getTextOfLatestToast())
        // No run starts: the tab stays in front while the video is played.
        assertEquals(CenterFragment::class.java.name, home.navigator.currentTag())
        // The coins rise only after the server pays for the video.
        waitUntil { coins() > coins }

        center.findViewById<View>(R.id.guize).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.contains("积分"))
        center.findViewById<View>(R.id.jiangjinbtn).performClick()
        // The prize list has 9 rows.
        assertEquals(9, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        center.findViewById<View>(R.id.shangqizhongjiang_btn).performClick()
        val winners = ShadowDialog.getLatestDialog()
        waitUntil { winners.findViewById<TextView>(R.id.totalx).text.toString() == "1/3" } // 24 seed users, 10 a page
        center.findViewById<View>(R.id.share).performClick()
        assertEquals("ShareDialog", ShadowDialog.getLatestDialog().javaClass.simpleName)
    }

    @Test
    fun staminaVideosStopAtTheDailyLimitAndLeaveRedPacketsClaimable() {
        // Written before home(), so the app reads this value when it starts.
        TiliUtils.write(0)
        val home = home()
        val center = levels(home)
        // Each round watches a video (10), runs once (5 left) and again (0 left), so every round
        // begins with too little stamina and plays a video: 11 videos in all.
        repeat(11) {
            tap(home, R.id.datibg) // the video: 10 stamina
            waitUntil { center.text(R.id.tili_tv) == "10/20" }
            tap(home, R.id.datibg) // a run: 5 left
            waitUntil { home.navigator.currentTag() == DatiFragment::class.java.name }
            tap(home, R.id.tv_again) // another: none left
            // fl_back leaves the quiz and returns to the levels tab.
            home.findViewById<View>(R.id.fl_back).performClick()
            waitUntil { home.navigator.currentTag() == CenterFragment::class.java.name }
        }
        // The server pays 10 videos a day; the 11th still gives the stamina.
        waitUntil { ShadowToast.getTextOfLatestToast() == "今日观看视频次数已达上限" }
        // App.isCanLingqu is still set after the daily limit is reached.
        assertTrue(App.isCanLingqu)
    }
}
