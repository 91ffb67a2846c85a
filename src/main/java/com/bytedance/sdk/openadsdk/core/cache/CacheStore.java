/*
 * Saves a long under the label in the private ad_sdk_cache preferences, written in the background
 * by apply.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.content.Context;

public class CacheStore {

    private static final String PREFS = "ad_sdk_cache";

    public static void save(Context context, String label, long value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(label, value).apply();
    }
}
