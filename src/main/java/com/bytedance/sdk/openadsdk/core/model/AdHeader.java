/*
 * Holds a title and an image URL that cannot change, and toJson writes them under title and
 * image_url. A null value leaves its key out, because JSONObject.put with null removes the key.
 */
package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

// The header shown above an ad's page
public class AdHeader {

    private final String title;
    private final String imageUrl;

    public AdHeader(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("image_url", imageUrl);
        return json;
    }
}
