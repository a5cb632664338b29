package com.jy.utils.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class HProcess {
    /**
     * The name of the running process with this pid, or "" when it is not one of this app's.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
