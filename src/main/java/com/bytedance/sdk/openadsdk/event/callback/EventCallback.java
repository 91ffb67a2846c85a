/*
 * Called once on a pool thread after each send attempt.
 */
package com.bytedance.sdk.openadsdk.event.callback;

// Told whether an event reached the ad server
public interface EventCallback {

    void onResult(boolean delivered);
}
