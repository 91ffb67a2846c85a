/*
 * Saves the ad's JSON text, the tag and the current time in milliseconds to LaunchCache, replacing
 * any show stored before.
 */
package com.bytedance.sdk.openadsdk.event;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.helper.LaunchCache;

public class EventRecorder {

    // Keeps the shown ad, its tag and the time for the launch report
    public static void record(AdInfo ad, String tag) {
        LaunchCache.save(ad.toJson().toString(), tag, System.currentTimeMillis());
    }
}
