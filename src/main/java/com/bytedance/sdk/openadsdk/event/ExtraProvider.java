/*
 * Callbacks from the app: fill writes into a report's JSON, and isEnabled decides whether
 * reportCallback sends anything.
 */
package com.bytedance.sdk.openadsdk.event;

import org.json.JSONException;
import org.json.JSONObject;

// Adds the app's own data to a report
public interface ExtraProvider {

    void fill(JSONObject json) throws JSONException;

    boolean isEnabled();

    JSONObject getExtra();
}
