package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.ApiRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MerchantAdsRequest class defines the structure for creating the request for fetching the banner ads information
 */
public class MerchantAdsRequest extends ApiRequestBase {

    /**
     * This is the requested source and it holds the list of attributes that identify the requesting entity
     */
    private JSONArray source;

    /**
     * Unique key for requesting entity
     */
    private String merchantKey;

    /**
     * Method to create the json object
     * @return a json string containing {@link MerchantAdsRequest#source}, {@link MerchantAdsRequest#merchantKey}
     */
    public String toJsonString() {
        // Keys whose value is null are removed by put, so an unset source or merchantKey is left
        // out of the JSON rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("merchantKey", merchantKey);
        } catch (JSONException e) {
            // Only the trace is printed; the method still returns whatever JSON was built up to
            // that point.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Constructor
     * @param merchantAdsRequest Object of {@link Builder}
     */
    private MerchantAdsRequest(Builder merchantAdsRequest) {
        // The JSONArray is kept by reference, so later changes to it show up in toJsonString().
        this.source = merchantAdsRequest.source;
        this.merchantKey = merchantAdsRequest.merchantKey;
    }

    /**
     * The builder class for MerchantAdsRequest
     */
    public static class Builder {

        private JSONArray source;
        private String merchantKey;

        /**
         * No field is checked, so build() succeeds with either value unset.
         */
        public MerchantAdsRequest build() {

            return new MerchantAdsRequest(this);
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public Builder setSource(JSONArray source) {
            this.source = source;
            return this;
        }
    }
}
