/*
 * Turns a mobile number into a JSON body for an OTP request; a null mobile leaves the key out.
 */
package com.payu.india.Model.QuickPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to send (or send again) a sign-in OTP to a mobile number.
 */
public class OtpRequest {

    private String mobile;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class Builder {
        /**
         * build returns this one shared instance every time, so a setMobile call after build
         * changes requests already built.
         */
        private final OtpRequest request = new OtpRequest();

        public OtpRequest build() {
            return request;
        }

        public Builder setMobile(String mobile) {
            request.mobile = mobile;
            return this;
        }
    }
}
