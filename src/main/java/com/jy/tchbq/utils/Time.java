package com.jy.tchbq.utils;

import java.util.Calendar;

public class Time {

    /**
     * Epoch ms at which the current round ends: the next local midnight, when the day's scores and
     * the piggy bank are reset.
     */
    public static long getTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
