package com.payu.india.Payu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connection and response reading for the background tasks.
 */
public class NetworkHelper {

    public static HttpsURLConnection getConnection(PayuHttpRequest request) throws IOException {
        return PayuNetwork.getConnection(request);
    }

    /**
     * Reads the answer's body; an error answer (4xx, 5xx) is read from the error stream, where
     * the server puts its JSON reason.
     */
    public static StringBuffer readResponse(HttpsURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        StringBuffer response = new StringBuffer();
        if (in == null) {
            return response;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        }
        return response;
    }
}
