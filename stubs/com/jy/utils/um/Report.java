// Stand-in for the UMeng analytics wrapper (com.jy.utils.um.Report): events and errors are only logged.
package com.jy.utils.um;

import android.util.Log;

public class Report {
    public static void onEvent(String eventId, String desc) {
        Log.d("um.Report", eventId + " " + desc);
    }

    public static void reportError(Throwable error) {
        Log.w("um.Report", "error", error);
    }
}
