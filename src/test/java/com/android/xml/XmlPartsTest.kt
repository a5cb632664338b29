/*
 * Robolectric tests for the install watcher with its countdown and exposure timers, and for the
 * icon view that follows red-pack close events. Callbacks can arrive off the test thread, so they
 * are gathered in synchronized lists and awaited with waitUntil and sleeps rather than read at
 * once. The timers are process-wide singletons, so each test removes the listeners it added.
 */
package com.android.xml

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.fennolio.adupload.RedPackCloseEvent
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.utils.utils.UI
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.util.Collections.synchronizedList

@RunWith(RobolectricTestRunner::class)
class XmlPartsTest : AppTest() {

    @Test
    fun installWatcherReportsTheWatchedInstallAndTicksTheTimersUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        val watcher = InstallWatcher.getInstance().apply { init(app) }
        val game = "com.example.game"
        val installed = synchronizedList(mutableListOf<String>())
        val remaining = synchronizedList(mutableListOf<Int>())
        val resumed = synchronizedList(mutableListOf<Int>())
        CountdownTimer.getInstance().addListener({ remaining += it }, game)
        ExposureTimer.getInstance().recordStart(game)
        ExposureTimer.getInstance().addListener({ _, r -> resumed += r }, game)
        val listener = object : InstallWatcher.PackageListener {
            override fun onPackageInstalled(packageName: String) { installed += packageName }
            override fun getPackageName() = game
        }
        watcher.addListener(listener, game)
        Thread.sleep(300) // past the first poll

        // The broadcast for an unwatched package is a control: the assertion below expects only
        // the watched name.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = game })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$game")))
        // Idling the main looper delivers the queued broadcasts before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf(game), installed.toSet()) // at once, not at the next poll

        waitUntil { remaining.isNotEmpty() && resumed.isNotEmpty() }
        assertEquals(1200, remaining[0]) // 20 minutes from the first start
        assertEquals(-1, resumed[0]) // no resume recorded yet
        // Once a resume is recorded, the exposure listener is expected to report a value of zero
        // or more.
        ExposureTimer.getInstance().recordResume(game)
        waitUntil { resumed.last() >= 0 }
        // The pause lets time pass since the first start, so a fresh countdown listener sees less
        // than 1200 seconds only if that start was kept.
        Thread.sleep(1000)
        remaining.clear()
        CountdownTimer.getInstance().addListener({ remaining += it }, game) // keeps the first start
        waitUntil { remaining.isNotEmpty() }
        assertTrue(remaining[0] < 1200)

        watcher.stop()
        watcher.removeListener(game, game)
        // Cleared so that only ticks after the restart are counted.
        remaining.clear()
        watcher.addListener(listener, "com.example.next") // watching again restarts the ticks
        waitUntil { remaining.isNotEmpty() }
        watcher.stop()
        // Removing both listeners keeps them from ticking into later tests that share the
        // singletons.
        CountdownTimer.getInstance().removeListener(game)
        ExposureTimer.getInstance().removeListener(game)
    }

    @Test
    fun timersTickEveryListenerWhenOneRemovesItselfDuringTheTick() {
        // notifyListeners is called directly below, so a listener removing itself during iteration
        // is checked without waiting; the sorted list expects each name once from each timer.
        val called = mutableListOf<String>()
        for (name in listOf("com.example.a", "com.example.b")) {
            CountdownTimer.getInstance().addListener({ called += name; CountdownTimer.getInstance().removeListener(name) }, name)
            ExposureTimer.getInstance().addListener({ _, _ -> called += name; ExposureTimer.getInstance().removeListener(name) }, name)
        }
        CountdownTimer.getInstance().notifyListeners()
        ExposureTimer.getInstance().notifyListeners()
        assertEquals(listOf("com.example.a", "com.example.a", "com.example.b", "com.example.b"), called.sorted())
    }

    @Test
    fun cpmIconViewFollowsRedPackEventsAndSizesItsIcon() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ad_upload_icon_width, "40dp").build()
        val view = CpmIconView(activity, attrs)
        activity.setContentView(view)
        // The 40dp attribute sets the icon width, while the 68dp height is expected with no
        // attribute given.
        assertEquals(UI.dip2px(40), view.icon.layoutParams.width)
        assertEquals(UI.dip2px(68), view.icon.layoutParams.height)

        // Starting from GONE, a positive event value must show the view.
        view.visibility = View.GONE
        EventBus.getDefault().post(RedPackCloseEvent(30))
        assertEquals(View.VISIBLE, view.visibility)
        // A negative value must hide the view as INVISIBLE and reset the icon scale, set here to
        // 0.3.
        view.icon.scaleX = 0.3f
        EventBus.getDefault().post(RedPackCloseEvent(-20))
        assertEquals(View.INVISIBLE, view.visibility)
        assertEquals(1f, view.icon.scaleX)
        // -1 counts as negative too and keeps the view INVISIBLE.
        EventBus.getDefault().post(RedPackCloseEvent(-1))
        assertEquals(View.INVISIBLE, view.visibility)
    }
}
