/*
 * Returns a new Handler bound to the main looper on every call.
 */
package com.bytedance.sdk.component.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    // A Handler on the main looper
    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
