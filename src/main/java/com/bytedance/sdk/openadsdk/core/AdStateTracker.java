/*
 * Keeps a thread-safe map, shared by the whole process, from ad id to show state. An id that is
 * absent reads as 0, after which it can be started or tracked.
 */
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The show state of each ad, by its id
public class AdStateTracker {

    private static final int STARTED = 1;
    private static final int TRACKED = 2;
    private static final Map<String, Integer> STATES = new ConcurrentHashMap<>();

    // A show of the ad has begun
    public static void trackStart(AdInfo ad) {
        // putIfAbsent means a repeated start never moves a tracked ad back to started.
        STATES.putIfAbsent(ad.getAdId(), STARTED);
    }

    // The ad's show has been reported
    public static void trackEvent(AdInfo ad) {
        STATES.put(ad.getAdId(), TRACKED);
    }

    public static boolean isTracked(AdInfo ad) {
        // An ad never seen reads as 0 and so counts as untracked.
        return STATES.getOrDefault(ad.getAdId(), 0) == TRACKED;
    }
}
