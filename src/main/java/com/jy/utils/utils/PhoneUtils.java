package com.jy.utils.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jy.utils.AppGlobals;

/**
 * App facts sent to the server as request headers.
 */
public class PhoneUtils {
    /** Default when the manifest names no channel. */
    private static final String DEFAULT_CHANNEL = "official";

    /** The manifest's versionName, or "" when it has none. */
    public static String getAppVersion() {
        Application app = AppGlobals.getApplication();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The manifest's UMENG_CHANNEL meta-data. */
    public static String getChannel() {
        Application app = AppGlobals.getApplication();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String channel = meta == null ? null : meta.getString("UMENG_CHANNEL");
            return channel == null ? DEFAULT_CHANNEL : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT_CHANNEL;
        }
    }
}
