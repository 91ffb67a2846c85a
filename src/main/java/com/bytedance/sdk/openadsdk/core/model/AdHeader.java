package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONException;

import json.JsonData;

// The header shown above an ad's page
public class AdHeader {

    private final String title;
    private final String imageUrl;

    public AdHeader(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public JsonData toJson() throws JSONException {
        JsonData json = new JsonData();
        json.put("title", title);
        json.put("image_url", imageUrl);
        return json;
    }
}
