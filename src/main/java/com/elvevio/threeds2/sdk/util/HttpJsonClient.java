/*
 * Sends one POST per call and blocks the caller until the ACS answers or the 10-second timeouts
 * expire. Every outcome maps to either a body string or null. The user agent is the one set by
 * initialize, or the bare SDK name until initialize runs.
 */
package com.elvevio.threeds2.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the SDK's messages to the ACS. A post answers the response body, or null when the ACS
 * could not be reached or answered an error; lastDurationMs is how long the last post took.
 */
public class HttpJsonClient {
    public static final String joseMediaType = "application/jose; charset=UTF-8";
    /**
     * Shared by all calls and overwritten by each one, whether it succeeds or fails, so it
     * reflects only the post that finished last.
     */
    public static long lastDurationMs;
    private static final int TIMEOUT_MS = 10000;
    private static String userAgent = "elvevio-3ds-sdk";

    public static void initialize(Context context) {
        userAgent = "elvevio-3ds-sdk " + context.getPackageName();
    }

    public static String post(String url, byte[] body, boolean followRedirects, String mediaType) {
        long started = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", mediaType);
            connection.setRequestProperty("User-Agent", userAgent);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Only 2xx counts: a 200 or 204 reads the body, and a 204 with no body gives an empty
            // string. A 302 with redirects off, or any 4xx or 5xx, gives null.
            if (connection.getResponseCode() / 100 != 2) {
                Log.w("elvevio.3dssdk.Http", "ACS answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return response.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            Log.e("elvevio.3dssdk.Http", "Error: " + e, e);
            return null;
        } finally {
            // Placed in finally so the time is recorded and the connection closed on the error and
            // null paths too.
            lastDurationMs = System.currentTimeMillis() - started;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
