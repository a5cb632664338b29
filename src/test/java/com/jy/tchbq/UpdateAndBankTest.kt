/*
 * Checks the update offer and the piggy bank on the home screen against the test server. publish()
 * edits the server's live settings JSON, so it has to run before home() for the first check to see
 * the newer version. App.isUpdateDialogShowed is a process-wide flag that the update tests reset
 * before starting. installed() takes the file path from the intent handed to the installer and
 * reads the APK's manifest as a zip entry. The bank test claims once, reloads the config through
 * DataRepository and opens the dialog again.
 */
package com.jy.tchbq

import android.os.Looper
import android.view.View
import android.widget.*
import com.ht.hbq.DataRepository
import com.ht.hbq.dialog.UpdateDialog
import com.ht.hbq.ui.HomeActivity
import com.jy.tchbq.utils.Time
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class UpdateAndBankTest : AppTest() {

    /**
     * server.settings() is the JSON the server answers from, so changes apply to every request
     * made after this call.
     */
    private fun publish(version: String, code: Int) = server.settings().getAsJsonObject("update").run {
        addProperty("version", version)
        addProperty("version_code", code)
    }

    /**
     * Runs the looper ten times for 100 ms each (one second of looper time); used where the test
     * asserts that nothing appears, which waitUntil cannot do.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }

    private fun text(v: View?) = (v as TextView).text.toString()

    /**
     * Null when no dialog has been shown or when the latest one is of another kind.
     */
    private fun updateDialog() = ShadowDialog.getLatestDialog().takeIf { it is UpdateDialog }

    /** The manifest of the APK handed to the installer. */
    private fun installed(): String {
        var path: String? = null
        // The installer is started from the application context, and its intent's data path points
        // at the downloaded APK.
        waitUntil { path = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.path; path != null }
        return ZipFile(path).use { z -> z.getInputStream(z.getEntry("META-INF/MANIFEST.MF")).reader().readText() }
    }

    @Test
    fun newerVersionOnTheFirstHomeScreenIsOfferedAndDownloaded() {
        publish("1.2.0", 120)
        // The flag outlives a test in the same process, so it is reset before the check this test
        // expects.
        App.isUpdateDialogShowed = false // a new run
        home()
        waitUntil { updateDialog() != null }
        val dialog = updateDialog()!!
        assertEquals("v1.2.0", text(dialog.findViewById(R.id.tv_version)))
        assertTrue(dialog.findViewById<View>(R.id.tv_cancel).isShown)

        dialog.findViewById<View>(R.id.tv_ok).performClick()
        // After tv_ok the progress layout is shown in the same dialog.
        assertTrue(dialog.findViewById<View>(R.id.ll_pl).isShown)
        // The download has finished once tv_ok shows the install text, which is when the progress
        // label reads 100%.
        waitUntil { text(dialog.findViewById(R.id.tv_ok)) == "立即安装" }
        assertEquals("下载中：100%", text(dialog.findViewById(R.id.tv_pb)))
        // The App-Version line ties the installed file to the 1.2.0 that publish() set.
        assertTrue(installed().contains("App-Version: 1.2.0"))
    }

    @Test
    fun updateIsOfferedOnlyWhenNewerAndCheckedOncePerRun() {
        App.isUpdateDialogShowed = false
        // With "show" false the bank stays hidden, which is what the wait at 252 checks.
        server.settings().getAsJsonObject("bank").addProperty("show", false)
        val home = home()
        settle()
        assertNull(updateDialog()) // the server has nothing newer
        waitUntil { !home.findViewById<View>(R.id.cunqianguanlayout).isShown } // nor a piggy bank

        publish("2.0.0", 200)
        // A second home screen in the same process, with the flag already set, does not check
        // again, even though 2.0.0 is now newer.
        launch(HomeActivity::class.java)
        settle()
        assertNull(updateDialog()) // checked once per run
    }

    @Test
    fun piggyBankShowsYesterdaysAmountAndItsCountdownAndPaysItOnce() {
        val home = home()
        val bank = home.findViewById<View>(R.id.cunqianguanlayout)
        waitUntil { bank.isShown }
        bank.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val amount = text(dialog.findViewById(R.id.jiangli)).toInt()
        assertTrue(amount > 0)
        // The label reads 00:00:00 until the countdown's first tick.
        waitUntil { text(dialog.findViewById(R.id.timex)) != "00:00:00" }
        val (h, m, s) = text(dialog.findViewById(R.id.timex)).split(":").map { it.toLong() }
        // The label must equal the seconds left until Time.getTime(), within 3 s: 05:30:10, for
        // example, is 5·3600 + 30·60 + 10 = 19810 s.
        assertEquals((Time.getTime() - System.currentTimeMillis()) / 1000.0, h * 3600.0 + m * 60 + s, 3.0)

        val claim = dialog.findViewById<ImageView>(R.id.linqux)
        claim.performClick()
        // The toast names the amount read at 267.
        waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功，获得${amount}红包券" }
        // After a claim the button's image switches to hbq_mingrikeling.
        assertEquals(R.drawable.hbq_mingrikeling, shadowOf(claim.drawable).createdFromResId)
        // Waits past the 500 ms double-tap guard, or the second tap would be dropped without a
        // toast.
        Thread.sleep(600)
        claim.performClick()
        assertEquals("已经领取过了，请明日再来领取吧！", ShadowToast.getTextOfLatestToast())

        // Paid once a day: after reloading the server's config the bank has nothing until tomorrow.
        dialog.dismiss()
        var reloaded = false
        // The callback sets the flag once the server's config has been loaded again.
        DataRepository.instance().requestPacketConfig { reloaded = true }
        waitUntil { reloaded }
        bank.performClick()
        val again = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.linqux)
        // A new dialog built from the reloaded config also shows the claimed image, so the claim
        // is kept by the server and not only by the old view.
        assertEquals(R.drawable.hbq_mingrikeling, shadowOf(again.drawable).createdFromResId)
    }
}
