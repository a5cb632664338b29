package com.jy.utils.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.jy.utils.AppGlobals;

public class UI {
    public static int dip2px(int dp) {
        float density = AppGlobals.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppGlobals.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /** Runs the task on the main thread after delayMillis. */
    public static void runOnUIThread(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Keeps the view gently growing and shrinking (1.0 to 1.1) until its animation is cleared. */
    public static void breathView(View view) {
        ScaleAnimation anim = centerScale(1.1f, 800);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }

    /** Scales the view up to 1.2 and back once, over 2 * duration ms (tap feedback). */
    public static void scaleBigAnim(View view, long duration) {
        ScaleAnimation anim = centerScale(1.2f, duration);
        anim.setRepeatCount(1);
        view.startAnimation(anim);
    }

    private static ScaleAnimation centerScale(float to, long duration) {
        ScaleAnimation anim = new ScaleAnimation(1f, to, 1f, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }
}
