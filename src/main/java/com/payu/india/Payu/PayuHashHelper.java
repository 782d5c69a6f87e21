package com.payu.india.Payu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Signing of the signed gateway calls (offers, offer validation, quick pay). The signing string
 * is the body, a pipe and the date the call is sent with; the merchant signs it with its salt
 * (SHA-512 hex of signing string + salt) and the signature travels in the headers with that date
 * and the merchant key. One instance serves the process, so the last signed call's values are
 * the ones sent.
 */
public class PayuHashHelper {

    private static PayuHashHelper instance;

    private String date;
    private String signature;
    private String key;

    private PayuHashHelper() {
    }

    public static synchronized PayuHashHelper getInstance() {
        if (instance == null) {
            instance = new PayuHashHelper();
        }
        return instance;
    }

    public String createSigningString(String body) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        date = format.format(new Date());
        return body + "|" + date;
    }

    public void setSignature(String signature, String key) {
        this.signature = signature;
        this.key = key;
    }

    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("date", date);
        headers.put("key", key);
        headers.put("signature", signature);
        return headers;
    }
}
