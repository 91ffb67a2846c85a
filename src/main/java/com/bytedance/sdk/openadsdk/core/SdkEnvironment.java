/*
 * Holds the application context for the whole SDK. getSettings builds new Settings from the stored
 * config on every call, so a config saved later applies from the next report on.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkEnvironment {

    /**
     * volatile so pool threads see the context that init set on another thread.
     */
    private static volatile Context context;

    // The app hands in its context once, before the first report
    public static void init(Context appContext) {
        // Keeps the application context rather than the context passed in, so the reference
        // outlives any activity.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Settings getSettings() {
        return new Settings(ConfigStore.read(context));
    }

    // The settings held in the stored config
    public static class Settings {

        private final JSONObject config;

        Settings(String json) {
            JSONObject parsed;
            try {
                // Malformed or empty JSON falls back to an empty object, so every setting reads
                // its default: reporting off and an empty event URL.
                parsed = new JSONObject(json);
            } catch (JSONException e) {
                parsed = new JSONObject();
            }
            config = parsed;
        }

        public boolean isReportEnabled() {
            return config.optBoolean("report_enabled");
        }

        // Where the ad server's event log takes events
        public String getEventUrl() {
            return config.optString("event_url");
        }
    }
}
