// Stand-in for the fennolio SDK's logger: writes to android.util.Log.
package com.fennolio.yy;

import android.util.Log;

public class LogUtils {
    public static void showLog(String msg) {
        Log.d("yy.LogUtils", String.valueOf(msg));
    }
}
