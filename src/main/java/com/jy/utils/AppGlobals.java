package com.jy.utils;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * Process-wide access to the running Application, read from ActivityThread on each call (it is set
 * there before Application.onCreate, and a test host's fresh Application is never missed).
 */
public class AppGlobals {
    private static Method currentApplication;

    public static Application getApplication() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Application) currentApplication.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running Application", e);
        }
    }
}
