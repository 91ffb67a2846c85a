/*
 * Reads event_tag straight from the ad's JSON, because AdInfo has no getter for that field.
 */
package com.bytedance.sdk.openadsdk.helper;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

public class EventTagHelper {

    // The ad's event tag, null when it has none
    public static String getTag(AdInfo ad) {
        return ad == null ? null : ad.toJson().optString("event_tag", null);
    }
}
