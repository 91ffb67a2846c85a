/*
 * Stores the config text under one key in a private preferences file; SdkEnvironment.Settings
 * parses whatever read returns.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

// The SDK's config, a JSON string kept in the app's SharedPreferences
public class ConfigStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_sdk_config", Context.MODE_PRIVATE);
    }

    public static String read(Context context) {
        // A null context or no saved value gives an empty config once Settings parses it.
        return context == null ? "" : prefs(context).getString("config", "");
    }

    public static void save(Context context, String config) {
        // apply writes to disk later, but a read in the same process sees the new value at once.
        prefs(context).edit().putString("config", config).apply();
    }
}
