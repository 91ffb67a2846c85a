package com.bytedance.sdk.openadsdk.event;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonData;

// Adds the app's own data to a report
public interface ExtraProvider {

    void fill(JsonData json) throws JSONException;

    boolean isEnabled();

    JSONObject getExtra();
}
