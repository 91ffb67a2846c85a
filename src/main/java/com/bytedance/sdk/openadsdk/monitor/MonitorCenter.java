/*
 * One shared instance turns each report into an event with category monitor, the name as label and
 * the data as payload, sent with no callback.
 */
package com.bytedance.sdk.openadsdk.monitor;

import com.bytedance.sdk.openadsdk.event.AdEvent;

import org.json.JSONObject;

// Sends the SDK's monitor events to the event log
public class MonitorCenter {

    private static final MonitorCenter INSTANCE = new MonitorCenter();

    public static MonitorCenter getInstance() {
        return INSTANCE;
    }

    public void report(String name, JSONObject data) {
        // Occur time is in milliseconds; AdEvent only logs failures.
        new AdEvent.Builder(System.currentTimeMillis())
                .setCategory("monitor")
                .setLabel(name)
                .setData(data)
                .send(null);
    }
}
