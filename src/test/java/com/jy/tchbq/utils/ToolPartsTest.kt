/*
 * Robolectric tests of four helper tools: the new-user guide laid over the home screen, the sound
 * player that queues plays while a sound loads, the two fly-in copy animations, and the HTTP post
 * helper with its callback. Time on the main looper moves only when a test calls idle or
 * waitUntil, so animations and delayed posts run at the points each test picks.
 */
package com.jy.tchbq.utils

import android.app.Activity
import android.media.SoundPool
import android.os.Looper
import android.view.*
import android.widget.*
import com.ht.hbq.ui.chat.ChatCityFm
import com.jy.common.net.ApiService
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.view.GuideView
import com.jy.utils.cache.SpManager
import com.jy.utils.cache.SettingKeys
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ToolPartsTest : AppTest() {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun newUserGuideShowsOnceOverTheCityChatAndPassesTheTapOn() {
        val home = home()
        val decor = home.window.decorView as ViewGroup
        // The check is "is GuideView" and not just "not null", so some other view holding the same
        // id cannot pass the wait.
        waitUntil { decor.findViewById<View>(R.id.agentweb_webview_id) is GuideView }
        val guide = decor.findViewById<GuideView>(R.id.agentweb_webview_id)
        guide.performClick()
        // One click takes the guide off the decor view.
        assertNull(guide.parent)
        // The tap is passed on to the screen beneath, which opens the city chat fragment.
        waitUntil { home.navigator.currentTag() == ChatCityFm::class.java.name }
        // showStep1 is false once the guide has been shown, which keeps it from appearing a second
        // time.
        assertFalse(GuidViewTool.getInstance().showStep1())
    }

    @Test
    fun soundLoadsOnFirstPlayThenPlaysUntilMusicIsSwitchedOff() {
        home() // the app in front: sound is allowed
        // Nulling the static singleton makes getInstance build a new player with an empty
        // SoundPool, so sounds loaded by earlier tests don't count here.
        ReflectionHelpers.setStaticField(SoundPlay::class.java, "soundPlay", null) // a fresh player
        val sound = SoundPlay.getInstance()
        val pool = shadowOf(ReflectionHelpers.getField<SoundPool>(sound, "soundPool"))
        // The first play of an unloaded sound only starts the load and answers -1.
        assertEquals(-1, sound.play(R.raw.hbq_hb))
        sound.play(R.raw.sanmiaodaojishi, -1) // a second, looping sound asked for while the first still loads
        pool.notifyResourceLoaded(R.raw.hbq_hb, true)
        pool.notifyResourceLoaded(R.raw.sanmiaodaojishi, true)
        // Once both loads complete, each queued request has played exactly once with its own loop
        // value: 0 for the plain call, -1 for the looping one.
        assertEquals(listOf(0, -1), listOf(R.raw.hbq_hb, R.raw.sanmiaodaojishi).map { pool.getResourcePlaybacks(it).single().loop })
        sound.play(R.raw.hbq_hb)
        // A loaded sound plays at once, giving the second playback.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.hbq_hb).size)
        SpManager.save(SettingKeys.isMusicOn, false)
        sound.play(R.raw.hbq_hb)
        // With isMusicOn saved as false, play adds no playback, so the count stays at 2.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.hbq_hb).size)
    }

    @Test
    fun flyInCopyLandsOnItsTargetAndTheLabelOrSourceComesBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val target = View(activity)
        root.addView(target, FrameLayout.LayoutParams(100, 50).apply { leftMargin = 30; topMargin = 40 })
        val label = TextView(activity).apply { visibility = View.GONE }
        root.addView(label)
        // Lets layout run so the target has a window location (margin 30, 40).
        idle(100)
        val copy = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(1, 1) }
        val at = IntArray(2)
        AnimBigShowMoveTool.show(copy, at, target, root, 60, 60, label)
        // show writes the target's window location into the array it is given.
        assertArrayEquals(IntArray(2).also { target.getLocationInWindow(it) }, at)
        assertEquals(root, copy.parent)
        idle(2100)
        assertNull(copy.parent)
        // Removed after 2.1 s, the copy keeps a translationY equal to the target's window y, so it
        // ended on the target.
        assertEquals(at[1].toFloat(), copy.translationY)
        assertEquals(View.VISIBLE, label.visibility)
        // The label is shown when the copy lands and is hidden again later.
        waitUntil { label.visibility == View.GONE }

        AnimBigShowMoveTool2.show(copy, intArrayOf(5, 5), target, root, 60, 60, null)
        // With no label, the second tool hides the target while the copy flies and shows it again
        // once the copy is gone.
        assertEquals(View.INVISIBLE, target.visibility)
        idle(2100)
        assertNull(copy.parent)
        assertEquals(View.VISIBLE, target.visibility)
    }

    @Test
    fun postHandsTheServersAnswerOrTheErrorToItsCallBack() {
        // A blocking queue lets the test wait up to 10 seconds for whichever callback fires, on
        // whatever thread it runs.
        val answers = LinkedBlockingQueue<Any>()
        val callBack = object : HttpService.CallBack {
            override fun success(data: String) { answers.add(data) }
            override fun failure(e: Exception) { answers.add(e) }
        }
        HttpService.post("${ApiService.baseUrl}/api_v2/getCoolingTime", JSONObject().put("amount", 41), callBack)
        // A live call to the server at ApiService.baseUrl; success gets the raw body, which must
        // hold data.cur_time.
        assertTrue(JSONObject(answers.poll(10, TimeUnit.SECONDS) as String).getJSONObject("data").has("cur_time"))
        // Port 0 takes a free port and use closes it again, so a connection to it is expected to
        // be refused.
        val closed = ServerSocket(0).use { it.localPort }
        HttpService.post("http://127.0.0.1:$closed/", null, callBack)
        assertTrue(answers.poll(10, TimeUnit.SECONDS) is IOException)
    }
}
