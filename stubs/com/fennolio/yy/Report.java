// Stand-in for the fennolio analytics SDK: events are only logged.
package com.fennolio.yy;

import android.util.Log;

public class Report {
    public static void onEvent(String eventId, String desc) {
        Log.d("yy.Report", eventId + " " + desc);
    }
}
