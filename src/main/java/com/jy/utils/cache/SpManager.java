/*
 * Static access to one private SharedPreferences file named sp_manager, looked up through
 * AppGlobals on every call. Writes use apply, so the new value is in memory at once and reaches
 * disk later; a read right after a save already sees it.
 */
package com.jy.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jy.utils.AppGlobals;

/**
 * The app's key-value store: one SharedPreferences file.
 */
public class SpManager {
    private static final String NAME = "sp_manager";

    /**
     * Not cached here; for the same name the framework hands back the same SharedPreferences
     * instance, so each call costs only a lookup.
     */
    private static SharedPreferences sp() {
        return AppGlobals.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }
}
