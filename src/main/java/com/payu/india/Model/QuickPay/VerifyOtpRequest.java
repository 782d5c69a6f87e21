/*
 * Holds the OTP, mobile number and session uuid, which are set only through the Builder, and
 * writes them as the JSON body of the verify call.
 */
package com.payu.india.Model.QuickPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to verify the sign-in OTP of an OTP session (its uuid) for a mobile number.
 */
public class VerifyOtpRequest {

    private String otp;
    private String mobile;
    private String uuid;

    /**
     * org.json's put removes a key when given null, so a value never set is left out of the body
     * rather than sent as null. A JSONException is only printed, and the keys put before it are
     * still returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("otp", otp);
            json.put("mobile", mobile);
            json.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class Builder {
        /**
         * The builder writes straight into this one request, so every build call returns the same
         * instance and later setter calls still change it.
         */
        private final VerifyOtpRequest request = new VerifyOtpRequest();

        public VerifyOtpRequest build() {
            return request;
        }

        public Builder setOtp(String otp) {
            request.otp = otp;
            return this;
        }

        public Builder setMobile(String mobile) {
            request.mobile = mobile;
            return this;
        }

        public Builder setUuid(String uuid) {
            request.uuid = uuid;
            return this;
        }
    }
}
