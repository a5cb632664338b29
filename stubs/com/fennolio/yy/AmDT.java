// Stand-in for the fennolio analytics SDK's start-up: it only logs.
package com.fennolio.yy;

import android.app.Application;
import android.util.Log;

public class AmDT {
    public static void init(Application application) {
        Log.d("AmDT", "init " + application.getPackageName());
    }
}
