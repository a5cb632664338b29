package com.jy.utils.call;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within MIN_INTERVAL ms of the one it last passed on.
 */
public abstract class NoDoubleClick implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        noDoubleCall(v);
    }

    public abstract void noDoubleCall(View v);
}
