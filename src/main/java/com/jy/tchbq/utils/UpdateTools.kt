package com.jy.tchbq.utils

import android.app.Activity
import android.os.Build
import com.ht.hbq.dialog.UpdateDialog
import com.jy.common.Tools
import com.jy.common.ext.http
import com.jy.common.ext.showToast
import com.jy.tchbq.App

object UpdateTools {

    /**
     * Asks the server for the newest version and shows UpdateDialog when its version code is above
     * this app's. showLatest: also tell the user when nothing is newer (a check they asked for).
     */
    @JvmStatic
    fun checkUpdate(activity: Activity, showLatest: Boolean) {
        activity.http({ App.api.checkUpdate() }, {
            val bean = it.data
            if (it.success() && bean != null && bean.version_code > appVersionCode(activity)) {
                if (!activity.isFinishing) {
                    Tools.showCommonDialog(activity, UpdateDialog(activity, bean))
                }
            } else if (showLatest) {
                showToast("已是最新版本")
            }
        }, {
            it.printStackTrace()
        })
    }

    private fun appVersionCode(activity: Activity): Long {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }
}
