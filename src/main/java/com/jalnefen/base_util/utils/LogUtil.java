/*
 * Sends error and warning messages to android.util.Log, using the fixed tag "test" when the caller
 * gives no tag.
 */
package com.jalnefen.base_util.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "test";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
