/*
 * Keeps one shown ad at a time in the private ad_sdk_launch preferences. Each save overwrites the
 * ad JSON, tag and time together, and clear removes all three. Every call takes its context from
 * SdkEnvironment, so init must run first.
 */
package com.bytedance.sdk.openadsdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.core.SdkEnvironment;

// The last shown ad, its tag and the time, kept in the app's SharedPreferences
public class LaunchCache {

    private static SharedPreferences prefs() {
        return SdkEnvironment.getContext().getSharedPreferences("ad_sdk_launch", Context.MODE_PRIVATE);
    }

    public static void save(String adJson, String tag, long time) {
        prefs().edit().putString("ad", adJson).putString("tag", tag).putLong("time", time).apply();
    }

    public static long getTime() {
        // 0 means nothing is stored or the cache was cleared; the launch test waits for this
        // value.
        return prefs().getLong("time", 0);
    }

    public static String getAdJson() {
        return prefs().getString("ad", "");
    }

    public static String getTag() {
        return prefs().getString("tag", null);
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
