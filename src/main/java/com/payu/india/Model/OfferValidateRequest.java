/*
 * Builds the JSON body for an offer validation call from values gathered in a Builder. build
 * copies the builder's four fields into a new request, so later builder calls do not change a
 * request already built. toJson nests the payment and user details by calling their own toJson,
 * and toJsonString serialises a freshly built object on each call.
 */
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to validate one offer for a transaction: the amount, the offer key, how the user pays
 * and who the user is.
 */
public class OfferValidateRequest {

    private String amount;
    private String offerKey;
    private PaymentDetail paymentDetail;
    private UserDetail userDetail;

    private OfferValidateRequest(Builder builder) {
        this.amount = builder.amount;
        this.offerKey = builder.offerKey;
        this.paymentDetail = builder.paymentDetail;
        this.userDetail = builder.userDetail;
    }

    /**
     * The request as JSON; unset values are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("amount", amount);
            json.put("offerKey", offerKey);
            // These null checks are needed because toJson is called on each detail; a null detail
            // just leaves its key out.
            if (paymentDetail != null) {
                json.put("paymentDetail", paymentDetail.toJson());
            }
            if (userDetail != null) {
                json.put("userDetail", userDetail.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The body that is signed and sent.
     */
    public String toJsonString() {
        return toJson().toString();
    }

    public static class Builder {

        private String amount;
        private String offerKey;
        private PaymentDetail paymentDetail;
        private UserDetail userDetail;

        public OfferValidateRequest build() {
            return new OfferValidateRequest(this);
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setOfferKey(String offerKey) {
            this.offerKey = offerKey;
            return this;
        }

        public Builder setPaymentDetail(PaymentDetail paymentDetail) {
            this.paymentDetail = paymentDetail;
            return this;
        }

        public Builder setUserDetail(UserDetail userDetail) {
            this.userDetail = userDetail;
            return this;
        }
    }
}
