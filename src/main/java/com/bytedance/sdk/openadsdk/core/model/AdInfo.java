/*
 * Wraps the server's JSON for one ad and reads every field from it at call time, so a getter
 * reflects the object as it is now. Missing fields give the org.json defaults: an empty string, 0
 * or false, or null where the getter passes null as its fallback. Show state is not kept here; it
 * is looked up in AdStateTracker by ad id.
 */
package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.AdStateTracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// One ad as the ad server describes it in JSON; AdParser makes it
public class AdInfo {

    /**
     * The same object that was passed in and that toJson returns, so a change made through toJson
     * shows in every getter.
     */
    private final JSONObject json;

    public AdInfo(JSONObject json) {
        this.json = json;
    }

    // The ad's JSON, from which AdParser makes it again
    public JSONObject toJson() {
        return json;
    }

    public String getAdId() {
        return json.optString("ad_id");
    }

    public String getRequestId() {
        return json.optString("req_id");
    }

    public String getPageUrl() {
        return json.optString("page_url");
    }

    public List<String> getShowUrls() {
        return urls("show_urls");
    }

    public List<String> getEventUrls() {
        return urls("event_urls");
    }

    /**
     * Builds a new list on each call.
     */
    private List<String> urls(String name) {
        List<String> list = new ArrayList<>();
        // A missing or non-array field gives an empty list; optString turns items that are not
        // strings into text.
        JSONArray array = json.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getTrackInfo() {
        return json.optString("track_info", null);
    }

    public JSONObject getExtraData() {
        return json.optJSONObject("extra");
    }

    public String getLogTag() {
        return json.optString("log_tag", null);
    }

    public JSONObject getRequestInfo() {
        return json.optJSONObject("req_info");
    }

    public int getMode() {
        return json.optInt("mode");
    }

    public int getStyle() {
        return json.optInt("style");
    }

    public int getHeight() {
        return json.optInt("height");
    }

    public int getReportMode() {
        return json.optInt("report_mode");
    }

    public JSONObject getMaterial() {
        return json.optJSONObject("material");
    }

    public String getRatio() {
        return json.optString("ratio", null);
    }

    public Map<String, Object> getExtraMap() {
        // Copies one level deep into a new map, so nested values stay JSONObjects or JSONArrays.
        JSONObject object = json.optJSONObject("extra_map");
        // Returns null, not an empty map, when extra_map is missing.
        if (object == null) return null;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.opt(key));
        }
        return map;
    }

    // Seconds since 1970 when the ad was loaded
    public long getLoadTime() {
        return json.optLong("load_time");
    }

    /**
     * Builds a new AdSlot on each call; missing slot fields become an empty string or 0.
     */
    public AdSlot getAdSlot() {
        JSONObject slot = json.optJSONObject("slot");
        if (slot == null) return null;
        return new AdSlot(slot.optString("code_id"), slot.optString("bid_adm"),
                slot.optInt("native_ad_type"));
    }

    public boolean isTracked() {
        return AdStateTracker.isTracked(this);
    }

    public boolean needsCheck() {
        return json.optBoolean("need_check");
    }

    // A time in seconds since 1970, written as a number; 0 when it is none
    public static long parseTime(String time) {
        // Truncates toward zero: "12.9" gives 12 and "-1.5" gives -1. Null, empty or non-numeric
        // text makes the parse throw, and that gives 0.
        try {
            return (long) Double.parseDouble(time);
        } catch (Exception e) {
            return 0;
        }
    }
}
