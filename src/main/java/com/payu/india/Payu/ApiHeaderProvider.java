package com.payu.india.Payu;

import java.util.HashMap;

/**
 * Gives each background call its headers; callers add their own to the map they get.
 */
public class ApiHeaderProvider {

    private static ApiHeaderProvider instance;

    private ApiHeaderProvider() {
    }

    public static synchronized ApiHeaderProvider getInstance() {
        if (instance == null) {
            instance = new ApiHeaderProvider();
        }
        return instance;
    }

    /**
     * A new map per call, naming the API it is for (for example "send_sign_in_otp").
     */
    public HashMap<String, String> getHeaders(String apiName) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("apiName", apiName);
        return headers;
    }
}
