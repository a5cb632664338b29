package com.jy.tchbq.utils;

import com.jy.utils.cache.CacheManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PublicUtils {

    /**
     * Money text with two decimals, cut (never rounded up): 1.999 gives "1.99".
     */
    public static String formatFloat(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.DOWN).toPlainString();
    }

    /**
     * Whether the signed-in user's id is even. A missing or non-numeric id counts as odd.
     */
    public static boolean isOushu() {
        try {
            return Long.parseLong(CacheManager.getUserId()) % 2 == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
