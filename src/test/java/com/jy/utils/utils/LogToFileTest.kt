/*
 * Robolectric test that CacheManager.cacheAd appends one timestamped line to the day's log file in
 * external storage, and does so only while the app is flagged debuggable. The flag is switched on
 * the running application's info, and the test reads the file lines back.
 */
package com.jy.utils.utils

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Environment
import com.jy.tchbq.AppTest
import com.jy.utils.cache.CacheManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LogToFileTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun cacheLogAppendsToTodaysFileOnlyInDebugBuilds() {
        // Mounted storage and read permission make the external log path usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val day = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val file = File(Environment.getExternalStorageDirectory(), "${day}_cache_${app.packageName}.log")
        // Made while the debuggable flag is still off, this call must add no line.
        CacheManager.cacheAd(activity) // a release build logs nothing
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        CacheManager.cacheAd(activity)
        CacheManager.cacheAd(activity)
        // Lines arrive later than the calls, so the test waits for exactly the two lines from the
        // debuggable calls.
        waitUntil { file.exists() && file.readLines().size == 2 }
        Thread.sleep(200) // and no third line
        // Each line holds the day, an hh:mm:ss time, then "cacheAd" and the activity's simple
        // class name.
        assertTrue(file.readLines().all { it.matches(Regex("$day \\d\\d:\\d\\d:\\d\\d cacheAd Activity")) })
        assertEquals(2, file.readLines().size)
    }
}
