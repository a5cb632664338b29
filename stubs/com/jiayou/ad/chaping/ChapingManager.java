// Stand-in for the jiayou ad SDK's interstitial ads: there is no ad to show, so nothing appears.
package com.jiayou.ad.chaping;

import android.app.Activity;
import android.util.Log;

public class ChapingManager {
    public static void showChaping(Activity activity) {
        Log.d("ChapingManager", "no interstitial ad on " + activity.getClass().getSimpleName());
    }
}
