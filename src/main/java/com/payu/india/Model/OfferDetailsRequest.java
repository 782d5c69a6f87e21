package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the offers that apply to a transaction amount, for the user the token names.
 */
public class OfferDetailsRequest {

    private Double amount;
    private String userToken;

    private OfferDetailsRequest(Builder builder) {
        this.amount = builder.amount;
        this.userToken = builder.userToken;
    }

    /**
     * The body that is signed and sent; unset values are left out.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("amount", amount);
            json.put("userToken", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class Builder {

        private Double amount;
        private String userToken;

        public OfferDetailsRequest build() {
            return new OfferDetailsRequest(this);
        }

        public Builder setAmount(Double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }
    }
}
