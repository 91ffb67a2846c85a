/*
 * Collects brand, model, API level and screen size in pixels into a new JSON object, taken from
 * Build and the context's display metrics.
 */
package com.bytedance.sdk.openadsdk.helper;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public static JSONObject collect(Context context) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("os_api", Build.VERSION.SDK_INT);
        // These pixel sizes follow the current orientation, so width and height swap when the
        // device rotates.
        json.put("screen_width", metrics.widthPixels);
        json.put("screen_height", metrics.heightPixels);
        return json;
    }
}
