/*
 * Robolectric tests of the stamina value kept by TiliUtils: its default and storage, the
 * one-a-minute regain on the home screen, and its cost in quiz rounds with a video top-up. Tests
 * set the value through TiliUtils.write before opening the screens, which read it on display.
 */
package com.jy.tchbq.utils.recode

import android.content.Context
import android.os.Looper
import android.view.View
import com.jy.tchbq.AppTest
import com.jy.tchbq.R
import com.jy.tchbq.ui.fm.DatiFragment
import com.jy.tchbq.ui.fm.answerAll
import com.jy.tchbq.ui.fm.coins
import com.jy.tchbq.ui.fm.levels
import com.jy.tchbq.ui.fm.tap
import com.jy.tchbq.ui.fm.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TiliUtilsTest : AppTest() {

    @Test
    fun staminaStartsAtTwentyKeepsZeroAndOutlivesThePreferences() {
        // With nothing stored, stamina reads 20.
        assertEquals(20, TiliUtils.read())
        TiliUtils.write(0)
        // A stored 0 is read back as 0, not taken as unset and replaced by the default 20.
        assertEquals(0, TiliUtils.read())
        TiliUtils.write(7)
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_manager", Context.MODE_PRIVATE).edit().clear().commit()
        // Clearing the "sp_manager" preferences leaves 7, so the value is not kept only there.
        assertEquals(7, TiliUtils.read())
    }

    @Test
    fun homeRegainsOneAMinuteUpToNineteen() {
        TiliUtils.write(17)
        val center = levels(home())
        assertEquals("17/20", center.text(R.id.tili_tv))
        // Each call advances the clock one minute and reads the stamina label.
        val minute = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); center.text(R.id.tili_tv) }
        // From 17 the value gains 1 a minute (18, then 19) and then stops at 19.
        assertEquals(listOf("18/20", "19/20", "19/20"), List(3) { minute() })
        TiliUtils.write(20)
        minute()
        // At the full 20, a minute passes with no change.
        assertEquals(20, TiliUtils.read())
    }

    @Test
    fun quizAgainCostsFiveAndShortStaminaIsToppedUpByVideo() {
        TiliUtils.write(10)
        val home = home()
        levels(home)
        tap(home, R.id.datibg)
        waitUntil { home.navigator.currentTag() == DatiFragment::class.java.name }
        val dati = home.findViewById<View>(R.id.fm_dati)
        answerAll(home, right = true)
        tap(home, R.id.tv_again)
        // Starting at 10, entering the quiz and one retry each cost 5, so 10 − 5 − 5 leaves 0.
        assertEquals("体力：0/20", dati.text(R.id.tv_dati_tili))
        answerAll(home, right = true)

        tap(home, R.id.tv_again)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        // With 0 stamina, a retry opens a dialog instead of a round; closing it costs nothing.
        assertEquals(0, TiliUtils.read())
        val coins = coins()
        tap(home, R.id.tv_again)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.seevideo).performClick()
        // Watching the video adds 10, shown in the label and in a toast, and also raises the coin
        // count.
        waitUntil { dati.text(R.id.tv_dati_tili) == "体力：10/20" }
        assertEquals("获得10个体力", ShadowToast.getTextOfLatestToast())
        waitUntil { coins() > coins }
        tap(home, R.id.tv_again)
        // The retry then costs 5: 10 − 5 = 5.
        assertEquals("体力：5/20", dati.text(R.id.tv_dati_tili))
    }
}
