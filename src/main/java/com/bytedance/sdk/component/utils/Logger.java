/*
 * Writes to Android's log. debug always uses the fixed AdSdk tag, info uses the caller's tag, and
 * isDebugEnabled asks whether AdSdk logs at DEBUG.
 */
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "AdSdk";

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
