/*
 * Describes how the user pays, for nesting inside an offer validation request. The Builder gathers
 * up to six text values, and build copies them into a PaymentDetail that has no setters. No field
 * is required, and nothing checks that a card or a VPA is set.
 */
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the user pays, for validating an offer: the payment category and code, and the card or VPA.
 */
public class PaymentDetail {

    private String category;
    private String paymentCode;
    private String vpa;
    private String cardNumber;
    private String cardToken;
    private String cardTokenType;

    private PaymentDetail(Builder builder) {
        this.category = builder.category;
        this.paymentCode = builder.paymentCode;
        this.vpa = builder.vpa;
        this.cardNumber = builder.cardNumber;
        this.cardToken = builder.cardToken;
        this.cardTokenType = builder.cardTokenType;
    }

    /**
     * Package-private, so only code in this package, such as OfferValidateRequest.toJson, turns it
     * into JSON. Each null field is left out because JSONObject.put with a null value removes the
     * key. It declares JSONException and leaves handling to the caller instead of catching it
     * here.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("category", category);
        json.put("paymentCode", paymentCode);
        json.put("vpa", vpa);
        json.put("cardNumber", cardNumber);
        json.put("cardToken", cardToken);
        json.put("cardTokenType", cardTokenType);
        return json;
    }

    public static class Builder {

        private String category;
        private String paymentCode;
        private String vpa;
        private String cardNumber;
        private String cardToken;
        private String cardTokenType;

        public PaymentDetail build() {
            return new PaymentDetail(this);
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setPaymentCode(String paymentCode) {
            this.paymentCode = paymentCode;
            return this;
        }

        public Builder setVpa(String vpa) {
            this.vpa = vpa;
            return this;
        }

        public Builder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        public Builder setCardToken(String cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        public Builder setCardTokenType(String cardTokenType) {
            this.cardTokenType = cardTokenType;
            return this;
        }
    }
}
