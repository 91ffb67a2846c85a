/*
 * A wall-clock timer based on currentTimeMillis, so a change to the system clock can shift the
 * result.
 */
package com.bytedance.sdk.openadsdk.helper;

// Starts when made
public class DurationTimer {

    private final long start = System.currentTimeMillis();

    // Milliseconds since the timer was made
    public long getDuration() {
        return System.currentTimeMillis() - start;
    }
}
