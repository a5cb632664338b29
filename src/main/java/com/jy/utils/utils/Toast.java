package com.jy.utils.utils;

import android.os.Looper;
import android.text.TextUtils;

import com.jy.utils.AppGlobals;

/**
 * A short toast from any thread; an empty message shows nothing.
 */
public class Toast {
    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UI.runOnUIThread(() -> show(msg), 0);
            return;
        }
        android.widget.Toast.makeText(AppGlobals.getApplication(), msg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
