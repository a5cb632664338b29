/*
 * Debug-level logging under a default or given tag; String.valueOf turns a null message into the
 * text null.
 */
package com.jy.utils.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void showLog(String msg) {
        showLog(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
