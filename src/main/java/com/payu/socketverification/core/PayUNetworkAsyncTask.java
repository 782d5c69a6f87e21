/*
 * Performs one HTTPS call in the background: sends the data's post data as a form body when there
 * is one, reads the answer (the error body for an HTTP error) and hands it with the tag to the
 * listener on the main thread; a failed call hands back null.
 */
package com.payu.socketverification.core;

import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance can be executed only once, as with any AsyncTask; the result is the response text
 * or null.
 */
public class PayUNetworkAsyncTask extends AsyncTask<PayUNetworkAsyncTaskData, Void, String> {

    private final PayuNetworkAsyncTaskInterface listener;
    /**
     * Returned unchanged with the response, so one listener can tell several calls apart.
     */
    private final String tag;

    public PayUNetworkAsyncTask(PayuNetworkAsyncTaskInterface listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(PayUNetworkAsyncTaskData... data) {
        HttpsURLConnection connection = null;
        try {
            // Only data[0] is read. An empty array or a non-HTTPS URL throws a RuntimeException
            // here, which is caught below and gives null; connection is still null, so finally
            // skips disconnect.
            connection = (HttpsURLConnection) new URL(data[0].getUrl()).openConnection();
            connection.setRequestMethod(data[0].getHttpMethod());
            // Connecting and reading may each wait up to 30 seconds; a timeout throws an
            // IOException and gives null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (data[0].getPostData() != null) {
                // The length is counted in UTF-8 bytes, not characters: "a=é" is 3 characters but
                // 4 bytes, and the fixed length must equal what is written.
                byte[] body = data[0].getPostData().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Codes under 400 read the normal body; 4xx and 5xx read the error body, so the
            // server's error text still reaches the listener.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when the error has no body, which also gives null.
            if (in == null) {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return response.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread after doInBackground, with null for every failure.
        listener.onPayuNetworkAsyncTaskResponse(response, tag);
    }
}
