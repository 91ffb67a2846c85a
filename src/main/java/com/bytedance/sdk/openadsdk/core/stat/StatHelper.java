/*
 * Keeps a running show count and the time of the last show in the private ad_sdk_stat preferences.
 * The method is synchronized so that two concurrent calls can't read the same count and lose an
 * increment.
 */
package com.bytedance.sdk.openadsdk.core.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.core.SdkEnvironment;

// The app's show statistics, kept in its SharedPreferences
public class StatHelper {

    // Counts a finished show report and keeps its time
    public static synchronized void refresh() {
        // Needs SdkEnvironment.init to have run first, because the context comes from there.
        SharedPreferences prefs = SdkEnvironment.getContext()
                .getSharedPreferences("ad_sdk_stat", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("show_count", prefs.getInt("show_count", 0) + 1)
                .putLong("last_show_time", System.currentTimeMillis())
                .apply();
    }
}
