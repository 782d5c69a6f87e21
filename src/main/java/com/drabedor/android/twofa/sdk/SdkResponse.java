/*
 * Holds a status code and a JSON object in final fields, set once by the constructor and read
 * through the getters.
 */
package com.drabedor.android.twofa.sdk;

public final class SdkResponse {
    public final int statusCode;
    public final org.json.JSONObject responseJson;

    public SdkResponse(int statusCode, org.json.JSONObject responseJson) {
        this.statusCode = statusCode;
        this.responseJson = responseJson;
    }

    public org.json.JSONObject getResponseJson() {
        return responseJson;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
