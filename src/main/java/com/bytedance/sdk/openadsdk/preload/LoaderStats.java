/*
 * Counts calls per loader and tone and returns the new total: the first call gives 1, the next 2.
 * Loaders are held weakly, so their counts disappear once a loader is collected; the method is
 * synchronized because neither map is thread-safe.
 */
package com.bytedance.sdk.openadsdk.preload;

import com.bykv.vk.openvk.preload.falconx.loader.ILoader;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

// How often each loader has been seen with each tone
public class LoaderStats {

    private static final LoaderStats INSTANCE = new LoaderStats();
    private final Map<ILoader, Map<String, Integer>> counts = new WeakHashMap<>();

    public static LoaderStats getInstance() {
        return INSTANCE;
    }

    // Counts this time too
    public synchronized int count(ILoader loader, String tone) {
        return counts.computeIfAbsent(loader, key -> new HashMap<>()).merge(tone, 1, Integer::sum);
    }
}
