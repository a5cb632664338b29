package com.jy.common

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.jy.utils.um.Report
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Tools {

    /**
     * Shows [dialog] over [activity] unless the activity is going away; [cancelOnTouchOutside] lets a
     * tap outside the dialog close it.
     */
    @JvmStatic
    @JvmOverloads
    fun showCommonDialog(activity: Activity, dialog: Dialog, cancelOnTouchOutside: Boolean = false) {
        if (activity.isFinishing || activity.isDestroyed) return
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog.show()
    }

    /** Today's local date, e.g. "2024-05-01": the prefix of the once-a-day keys. */
    fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    private fun clipboard(): ClipboardManager? =
        BaseApplication.getBaseApplication().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

    /** Puts [text] on the clipboard (null clears it to ""). */
    fun copy(text: String?) {
        clipboard()?.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** The clipboard's text, or "" when it holds none. */
    fun readPaste(): String {
        val clip = clipboard()?.primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        return clip.getItemAt(0).text?.toString() ?: ""
    }

    /** Reports a finished login to the ad-attribution analytics. */
    fun ttInfoBack() {
        Report.onEvent("tt_info_back", "login")
    }
}
