package com.payu.india.Payu;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the gateway connections and names payment types as the SDK knows them.
 */
public class PayuNetwork {

    /**
     * Opens the request's url with its method, content type and headers, and sends its body.
     */
    public static HttpsURLConnection getConnection(PayuHttpRequest request) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(request.getUrl()).openConnection();
        connection.setRequestMethod(request.getMethod().name());
        if (request.getContentType() != null) {
            connection.setRequestProperty("Content-Type", request.getContentType());
        }
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (request.getBody() != null) {
            byte[] body = request.getBody().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    /**
     * The gateway names wallets by their pg, "cashcard"; the SDK's type for them is "wallet".
     * Other modes ("cc", "dc", "nb", "upi", "bnpl", ...) keep their name.
     */
    public static String parsePaymentType(String paymentMode) {
        return "cashcard".equals(paymentMode) ? "wallet" : paymentMode;
    }
}
