/*
 * Does the HTTP work for reports. request opens one connection, POSTs the JSON body or sends a
 * plain GET, and returns the status code. send fires a list of tracking URLs one after another
 * inside a single pool task.
 */
package com.bytedance.sdk.openadsdk.event.upload;

import android.util.Log;

import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.component.task.TaskPool;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Uploader {

    private static final String TAG = "Uploader";

    // Fires the tracking URLs with GETs on the pool
    public static void send(final List<String> urls) {
        TaskPool.execute(new NamedTask("tracking") {
            @Override
            public void run() {
                // Tried in order; a failure is logged and skipped, so one bad URL doesn't stop the
                // rest.
                for (String url : urls) {
                    try {
                        request(url, null);
                    } catch (Exception e) {
                        Log.w(TAG, "tracking failed: " + url, e);
                    }
                }
            }
        });
    }

    // A GET, or a POST of the JSON body when there is one; returns the HTTP status
    public static int request(String url, String body) throws IOException {
        // A malformed URL throws before any connection exists; a URL whose scheme is not HTTP
        // makes the cast fail.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits on connecting and reading; an unreachable host reaches the caller
            // as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // With no body, no method is set, so HttpURLConnection's default GET is used.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request if it hasn't gone out yet, and returns 4xx and 5xx statuses
            // instead of throwing.
            return connection.getResponseCode();
        } finally {
            // In finally, so the connection is released on success and failure alike.
            connection.disconnect();
        }
    }
}
