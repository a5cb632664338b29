package com.jy.tchbq

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.jy.common.net.ApiService
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File
import java.time.Duration

/**
 * Base of the app's tests: each test gets its own stand-in server on 127.0.0.1, and the helpers
 * run the main looper while the app waits for it.
 */
abstract class AppTest {
    lateinit var server: StubServer
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = StubServer.start(0)
        ApiService.baseUrl = "http://127.0.0.1:${server.port()}"
    }

    @After
    fun stopServer() {
        // Destroys the screens the test started, so their callbacks on process-wide singletons
        // (TimeCoutdown's ticker) don't run on in later tests.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** Runs the main looper (and its clock, by [step]) until [done] holds, for at most 10 s. */
    fun waitUntil(step: Duration = Duration.ofMillis(100), done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(20)
        }
    }

    /** Waits for [from] to start an activity and starts it as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        check(intent!!.component!!.className == type.name) { "started ${intent!!.component}" }
        return launch(type, intent)
    }

    /** Starts [type] as the system would, to be destroyed after the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    /**
     * Starts the app as the launcher does, for a user who agreed to the privacy terms before and
     * logged in through the login screen, and returns the home screen with the chat list in front.
     */
    fun home(): com.ht.hbq.ui.HomeActivity {
        val permiss = Robolectric.buildActivity(com.jy.tchbq.ui.PermissActivity::class.java).setup().get()
        // A loading timer left by an earlier test's screen may show its dialog after this one.
        ShadowDialog.getShownDialogs().last { it is com.jy.tchbq.dialog.YinsiDialog }.findViewById<View>(R.id.tv_yes).performClick()
        val init = next(permiss, com.jy.tchbq.ui.MyInitActivity::class.java).get()
        val login = next(next(init, com.jy.tchbq.ui.SplashActivity::class.java).get(), com.jy.tchbq.ui.LoginActivity::class.java).get()
        login.findViewById<View>(R.id.fl_agree).performClick()
        waitUntil { login.findViewById<View>(R.id.v_start).isEnabled }
        login.findViewById<View>(R.id.v_start).performClick()
        val home = next(login, com.ht.hbq.ui.HomeActivity::class.java).get()
        waitUntil { home.navigator.currentTag() == com.ht.hbq.ui.chat.ChatListFragment::class.java.name }
        return home
    }

    /** Draws the activity's window into target/screenshots/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        File("target/screenshots").mkdirs()
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
