package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.ApiRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request model for fetching the payu ads
 */
public class PaymentAdsRequest extends ApiRequestBase {

    /**
     * The source that is requesting for the payu ads.
     */
    private String source;

    /**
     * The request id sent with the request
     */
    private String requestId;

    /**
     * The payu id sent with the request
     */
    private String payuId;

    /**
     * Method to create the json object
     * @return a json string containing {@link PaymentAdsRequest#source}, {@link PaymentAdsRequest#payuId}, {@link PaymentAdsRequest#requestId}
     */
    public String toJsonString() {
        // A null source, payuId or requestId is removed by put, so the body holds only the values
        // that were set.
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("payuId", payuId);
            json.put("requestId", requestId);
        } catch (JSONException e) {
            // The exception is only printed, and the partly filled JSON is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Constructor
     * @param builder object of {@link Builder}
     */
    private PaymentAdsRequest(Builder builder) {
        // Each field is copied once here, and the request has no setters, so these strings cannot
        // change after build().
        this.source = builder.source;
        this.requestId = builder.requestId;
        this.payuId = builder.payuId;
    }

    /**
     * Builder class for {@link PaymentAdsRequest}
     */
    public static class Builder {

        private String source;
        private String requestId;
        private String payuId;

        /**
         * No validation is done, so any of the three values may stay null.
         */
        public PaymentAdsRequest build() {

            return new PaymentAdsRequest(this);
        }

        public Builder setPayuId(String payuId) {
            this.payuId = payuId;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
