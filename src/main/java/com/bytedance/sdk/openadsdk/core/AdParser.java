package com.bytedance.sdk.openadsdk.core;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import json.JsonData;

public class AdParser {

    // The ad that the JSON describes, null when it holds no ad id
    public static AdInfo parse(JsonData json) {
        if (json == null || TextUtils.isEmpty(json.optString("ad_id"))) return null;
        return new AdInfo(json);
    }
}
