/*
 * Gathers the inputs for a quick-pay lookup in a Builder and turns them into the JSON body of the
 * request. build copies all six builder fields into a new request, so changing the builder later
 * does not affect a request already built, unlike OtpRequest's builder.
 */
package com.payu.india.Model.QuickPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a user's saved payment options and quick-pay tiles for a transaction amount.
 */
public class QuickPayRequest {

    /**
     * A boxed Double, so an unset amount stays null and is left out of the JSON instead of being
     * sent as 0.
     */
    private Double amount;
    private String email;
    private String mobile;
    private String requestId;
    private String requestType;
    private String userToken;

    private QuickPayRequest(Builder builder) {
        this.amount = builder.amount;
        this.email = builder.email;
        this.mobile = builder.mobile;
        this.requestId = builder.requestId;
        this.requestType = builder.requestType;
        this.userToken = builder.userToken;
    }

    /**
     * The body that is signed and sent; unset values are left out.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject rejects NaN and infinite numbers with a JSONException. Because amount is
            // put first, such a value is printed and every other key is skipped, leaving an empty
            // object such as "{}".
            json.put("amount", amount);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("requestId", requestId);
            json.put("requestType", requestType);
            json.put("userToken", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class Builder {

        private Double amount;
        private String email;
        private String mobile;
        private String requestId;
        private String requestType;
        private String userToken;

        public QuickPayRequest build() {
            return new QuickPayRequest(this);
        }

        public Builder setAmount(Double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setRequestType(String requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }
    }
}
