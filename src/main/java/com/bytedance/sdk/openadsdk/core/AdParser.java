/*
 * Returns null for a null object or an empty ad_id, because AdStateTracker keys its per-ad state
 * on that id.
 */
package com.bytedance.sdk.openadsdk.core;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import org.json.JSONObject;

public class AdParser {

    // The ad that the JSON describes, null when it holds no ad id
    public static AdInfo parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("ad_id"))) return null;
        return new AdInfo(json);
    }
}
