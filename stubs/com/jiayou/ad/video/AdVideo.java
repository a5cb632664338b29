// Stand-in for the jiayou ad SDK's rewarded video: no ad network here, so playVideo reports the ad
// as shown and then closed, on the main thread, as a fully watched ad would.
package com.jiayou.ad.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AdVideo {
    private final String adPosition;
    private Call exposureCall;
    private Call closeCall;
    private String curAdId;

    public AdVideo(Activity activity, String adPosition, boolean isFullVideo) {
        this.adPosition = adPosition;
    }

    /** The stand-in never opens an advertiser page, so this callback is never called. */
    public AdVideo setActivityFinishCallback(Call call) {
        return this;
    }

    public AdVideo setExposureCall(Call call) {
        this.exposureCall = call;
        return this;
    }

    /** The stand-in never fails to load, so this callback is never called. */
    public AdVideo setErrorCallback(Call call) {
        return this;
    }

    public AdVideo setCloseCallback(Call call) {
        this.closeCall = call;
        return this;
    }

    /** Id of the ad last played, null before playVideo. */
    public String getCurAdId() {
        return curAdId;
    }

    public void playVideo() {
        curAdId = adPosition + "-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (exposureCall != null) exposureCall.back();
            if (closeCall != null) closeCall.back();
        });
    }
}
