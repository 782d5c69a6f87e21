package com.drabedor.android.twofa.sdk;

/**
 * Immutable pairing of a status code with the response object passed to ResultCallback.
 */
public final class SdkResponse {
    public final int statusCode;
    public final org.json.c responseJson;

    public SdkResponse(int statusCode, org.json.c responseJson) {
        this.statusCode = statusCode;
        this.responseJson = responseJson;
    }

    public org.json.c getResponseJson() {
        return responseJson;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
