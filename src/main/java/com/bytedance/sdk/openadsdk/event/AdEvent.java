/*
 * Builds one JSON event and posts it to the configured event log. Each Builder setter writes a
 * named field into a single JSONObject and returns the builder so calls can be chained. send takes
 * the event URL and the JSON text on the caller's thread. A pool task then POSTs that text and
 * tells an optional callback whether the server answered 200.
 */
package com.bytedance.sdk.openadsdk.event;

import android.util.Log;

import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.component.task.TaskPool;
import com.bytedance.sdk.openadsdk.core.SdkEnvironment;
import com.bytedance.sdk.openadsdk.event.callback.EventCallback;
import com.bytedance.sdk.openadsdk.event.upload.Uploader;

import org.json.JSONException;
import org.json.JSONObject;

// One event for the ad server's event log
public class AdEvent {

    private static final String TAG = "AdEvent";

    public static class Builder {

        private final JSONObject event = new JSONObject();

        /**
         * occur_time goes in first, in whatever unit the caller passes; MonitorCenter passes
         * milliseconds.
         */
        public Builder(long occurTime) {
            set("occur_time", occurTime);
        }

        private Builder set(String name, Object value) {
            try {
                // putOpt skips a null name or value, so fields that were never set are left out
                // instead of written as null. A non-finite number throws, which is logged, and
                // that field is dropped.
                event.putOpt(name, value);
            } catch (JSONException e) {
                Log.w(TAG, "bad value for " + name, e);
            }
            return this;
        }

        public Builder setCategory(String category) {
            return set("category", category);
        }

        public Builder setTag(String tag) {
            return set("tag", tag);
        }

        public Builder setLabel(String label) {
            return set("label", label);
        }

        public Builder setValue(String value) {
            return set("value", value);
        }

        public Builder setExtValue(String extValue) {
            return set("ext_value", extValue);
        }

        public Builder setLogTag(String logTag) {
            return set("log_tag", logTag);
        }

        public Builder setData(JSONObject data) {
            return set("data", data);
        }

        public Builder setTrackInfo(String trackInfo) {
            return set("track_info", trackInfo);
        }

        public Builder setExtraData(JSONObject extraData) {
            return set("extra", extraData);
        }

        // Posts the event to the event log on the pool, then tells the callback
        public void send(final EventCallback callback) {
            // Read before the task is queued, so a config saved after send doesn't redirect this
            // event. An empty URL makes the upload throw, and the event counts as not delivered.
            final String url = SdkEnvironment.getSettings().getEventUrl();
            // The text is fixed here, so builder calls made after send don't reach the server.
            final String body = event.toString();
            TaskPool.execute(new NamedTask("event") {
                @Override
                public void run() {
                    boolean delivered = false;
                    try {
                        int status = Uploader.request(url, body);
                        // Only 200 counts: 204 or 500, for example, is logged and reported as not
                        // delivered.
                        delivered = status == 200;
                        if (!delivered) Log.w(TAG, "event log answered " + status);
                    } catch (Exception e) {
                        Log.w(TAG, "event not delivered", e);
                    }
                    // Runs on a pool thread after either outcome, not on the main thread.
                    if (callback != null) callback.onResult(delivered);
                }
            });
        }
    }
}
