package com.jy.tchbq.utils

import android.app.Activity
import android.media.SoundPool
import android.os.Looper
import android.view.*
import android.widget.*
import com.ht.hbq.ui.chat.ChatCityFm
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.view.GuideView
import com.jy.utils.cache.SpManager
import com.jy.utils.cache.k
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolPartsTest : AppTest() {

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun newUserGuideShowsOnceOverTheCityChatAndPassesTheTapOn() {
        val home = home()
        val decor = home.window.decorView as ViewGroup
        waitUntil { decor.findViewById<View>(R.id.agentweb_webview_id) is GuideView }
        val guide = decor.findViewById<GuideView>(R.id.agentweb_webview_id)
        guide.performClick()
        assertNull(guide.parent)
        waitUntil { home.navigator.currentTag() == ChatCityFm::class.java.name }
        assertFalse(GuidViewTool.getInstance().showStep1())
    }

    @Test
    fun soundLoadsOnFirstPlayThenPlaysUntilMusicIsSwitchedOff() {
        home() // the app in front: sound is allowed
        ReflectionHelpers.setStaticField(SoundPlay::class.java, "soundPlay", null) // a fresh player
        val sound = SoundPlay.getInstance()
        val pool = shadowOf(ReflectionHelpers.getField<SoundPool>(sound, "soundPool"))
        assertEquals(-1, sound.play(R.raw.hbq_hb))
        pool.notifyResourceLoaded(R.raw.hbq_hb, true)
        sound.play(R.raw.hbq_hb)
        assertEquals(2, pool.getResourcePlaybacks(R.raw.hbq_hb).size)
        SpManager.save(k.isMusicOn, false)
        sound.play(R.raw.hbq_hb)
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
        idle(100)
        val copy = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(1, 1) }
        val at = IntArray(2)
        AnimBigShowMoveTool.show(copy, at, target, root, 60, 60, label)
        assertArrayEquals(IntArray(2).also { target.getLocationInWindow(it) }, at)
        assertEquals(root, copy.parent)
        idle(2100)
        assertNull(copy.parent)
        assertEquals(at[1].toFloat(), copy.translationY)
        assertEquals(View.VISIBLE, label.visibility)
        waitUntil { label.visibility == View.GONE }

        AnimBigShowMoveTool2.show(copy, intArrayOf(5, 5), target, root, 60, 60, null)
        assertEquals(View.INVISIBLE, target.visibility)
        idle(2100)
        assertNull(copy.parent)
        assertEquals(View.VISIBLE, target.visibility)
    }
}
