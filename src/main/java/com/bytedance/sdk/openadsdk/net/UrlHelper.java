/*
 * Copies into a new list, and null gives an empty list. With skipEmpty, null and empty entries are
 * dropped; without it, they are kept.
 */
package com.bytedance.sdk.openadsdk.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlHelper {

    // The URLs to fire; skipEmpty leaves the empty ones out
    public static List<String> build(List<String> urls, boolean skipEmpty) {
        List<String> list = new ArrayList<>();
        if (urls == null) return list;
        for (String url : urls) {
            if (!skipEmpty || !TextUtils.isEmpty(url)) list.add(url);
        }
        return list;
    }
}
