package com.bytedance.sdk.openadsdk.helper;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;

import json.JsonData;

public class DeviceInfo {

    public static JsonData collect(Context context) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonData json = new JsonData();
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.putInt("os_api", Build.VERSION.SDK_INT);
        json.putInt("screen_width", metrics.widthPixels);
        json.putInt("screen_height", metrics.heightPixels);
        return json;
    }
}
