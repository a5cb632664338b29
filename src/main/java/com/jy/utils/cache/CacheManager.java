package com.jy.utils.cache;

import android.app.Activity;

import com.jy.utils.utils.LogToFile;

/**
 * The signed-in user's token and id, kept in SpManager. Both read as "" when unset, as they are
 * sent as request headers.
 */
public class CacheManager {
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";

    public static String getToken() {
        return SpManager.getString(TOKEN, "");
    }

    public static void updateToken(String token) {
        SpManager.save(TOKEN, token);
    }

    public static void clearToken() {
        SpManager.save(TOKEN, "");
    }

    public static String getUserId() {
        return SpManager.getString(USER_ID, "");
    }

    public static void updateUserId(String userId) {
        SpManager.save(USER_ID, userId);
    }

    /**
     * Called when the home screen starts, to have ads ready for it. The ad SDK in use loads each ad
     * when it is shown, so this only writes the request to the cache log.
     */
    public static void cacheAd(Activity activity) {
        LogToFile.cacheAdLog("cacheAd " + activity.getClass().getSimpleName());
    }
}
