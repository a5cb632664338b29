package com.android.xml;

import com.jy.utils.um.Report;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles a watched package found installed. InstallWatcher calls it on every poll while the
 * package stays installed, so each package is reported once per process.
 */
public class InstallHandler {
    private static final Set<String> handled = Collections.synchronizedSet(new HashSet<>());

    public static void onInstalled(String packageName) {
        if (handled.add(packageName)) {
            Report.onEvent("app_installed", packageName);
        }
    }
}
