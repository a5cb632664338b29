/*
 * Forwards to Toast.show, which skips empty messages and moves to the main thread.
 */
package com.jy.utils.utils;

public class ToastTools {
    public static void show(String msg) {
        Toast.show(msg);
    }
}
