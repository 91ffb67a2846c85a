/*
 * Controls when an ad's show URLs fire. check runs a CheckTask only when the list has at least one
 * entry and every entry is an http or https URL. The task then hands the ad to
 * AdEventReporter.reportCore. check calls run directly, so the task runs on the caller's thread,
 * not on the pool.
 */
package com.bytedance.sdk.openadsdk.core.track.check;

import android.webkit.URLUtil;

import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.event.AdEventReporter;

import java.util.List;

public class TrackChecker {

    // Runs the task when there are show URLs and each is an http or https URL
    public static void check(List<String> urls, CheckTask task) {
        if (urls == null || urls.isEmpty()) return;
        for (String url : urls) {
            if (!URLUtil.isNetworkUrl(url)) return;
        }
        task.run();
    }

    // Fires the ad's show URLs
    public static class CheckTask extends NamedTask {

        /**
         * The ad whose show URLs reportCore will fire.
         */
        private final AdInfo ad;

        public CheckTask(String name, AdInfo ad) {
            super(name);
            this.ad = ad;
        }

        @Override
        public void run() {
            AdEventReporter.reportCore(ad);
        }

        // Hands its argument back unchanged
        public static String decode(String s) {
            return s;
        }
    }

    public static class Keys {

        // Hands its argument back unchanged
        public static String decode(String s) {
            return s;
        }
    }
}
