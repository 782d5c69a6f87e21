/*
 * Builds the JSON body for a convenience-fee fetch. A Builder gathers the ids, amount, timestamp,
 * source and dynamic attributes, and build() passes the builder to the public constructor.
 * toJsonString() writes the scalar fields first. It then nests the common-attributes object and
 * the variable-attributes array produced by the two private helpers. A helper returns null to mean
 * "leave this key out", and toJsonString checks for that before adding the key.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.util.Log;

import com.payu.paymentparamhelper.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchConvFeeRequest extends BaseRequest {
    private final String requestId;
    private final double amount;
    private final String timeStamp;
    private final String merchantKey;
    private final String payuId;
    private final String source;
    private final CommonDynamicAttributes commonDynamicAttributes;
    private final List<VariableDynamicAttributes> variableDynamicAttributes;


    /**
     * The constructor is public and takes the Builder directly. It stores the list reference
     * itself, so any later change to that list is seen when toJsonString runs.
     */
    public FetchConvFeeRequest(Builder builder) {
        this.payuId = builder.payuId;
        this.merchantKey = builder.merchantKey;
        this.amount = builder.amount;
        this.source = builder.source;
        this.timeStamp = builder.timeStamp;
        this.requestId = builder.requestId;
        this.commonDynamicAttributes = builder.commonDynamicAttributes;
        this.variableDynamicAttributes = builder.variableDynamicAttributes;
    }

    /**
     * The action sent is always "capture", whatever action the attributes hold. Returns null for a
     * null argument or on a JSON error so the caller omits the key.
     */
    private JSONObject commonAttributesToJson(CommonDynamicAttributes commonDynamicAttributes) {
        if (commonDynamicAttributes == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", commonDynamicAttributes.getMode());
            jsonObject.put("action", "capture");
        } catch (JSONException ex) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Builds one object per entry, in list order. An empty list gives an empty array, and a null
     * list gives null. A JSON error on any entry drops the whole array by returning null.
     */
    private JSONArray variableAttributesToJson(List<VariableDynamicAttributes> dynamicAttributes) {
        if (dynamicAttributes == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();

        for (VariableDynamicAttributes attributes : dynamicAttributes) {
            JSONObject jsonObject = new JSONObject();
            try {
                // null values are dropped by put, so an attribute missing either value yields an
                // object without that key. For example, two attributes give a JSON array of two
                // objects, each holding combinationKey and ibiboCode.
                jsonObject.put("combinationKey", attributes.getCombinationKey());
                jsonObject.put("ibiboCode", attributes.getIbiboCode());
                jsonArray.put(jsonObject);
            } catch (JSONException ex) {
                return null;
            }
        }
        return jsonArray;
    }

    /**
     * Unset string fields are omitted because put with null removes the key, while an unset amount
     * is written as 0. If a JSONException occurs, it is only logged and the object built so far is
     * returned.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payuId", payuId);
            jsonObject.put("merchantKey", merchantKey);
            // put with a double throws JSONException for NaN or infinity, which skips every key
            // after this one. For example, 100.5 is written as "amount":100.5.
            jsonObject.put("amount", amount);
            jsonObject.put("source", source);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("requestId", requestId);

            // A null result means no attributes were set or building them failed, and in both
            // cases the key is left out.
            JSONObject commonAttributesJsonObject = commonAttributesToJson(commonDynamicAttributes);
            if (commonAttributesJsonObject != null) {
                jsonObject.put("commonDynamicAttributes", commonAttributesJsonObject);
            }

            JSONArray variableDynamicAttributesArray = variableAttributesToJson(variableDynamicAttributes);
            if (variableDynamicAttributesArray != null) {
                jsonObject.put("variableDynamicAttributes", variableDynamicAttributesArray);
            }
        } catch (JSONException ex) {
            Log.d("BinBaseDetailsRequest", "Exception " + ex.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * No field is required. Every setter returns the builder so calls can be chained, and the
     * amount stays 0.0 unless it is set.
     */
    public static class Builder {
        private String requestId;
        private double amount;
        private String timeStamp;
        private String merchantKey;
        private String payuId;
        private String source;
        private CommonDynamicAttributes commonDynamicAttributes;
        private List<VariableDynamicAttributes> variableDynamicAttributes;

        /**
         * Each call creates a new request from the builder's current values.
         */
        public FetchConvFeeRequest build() {
            return new FetchConvFeeRequest(this);
        }

        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCommonDynamicAttributes(CommonDynamicAttributes commonDynamicAttributes) {
            this.commonDynamicAttributes = commonDynamicAttributes;
            return this;
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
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

        public Builder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setVariableDynamicAttributes(List<VariableDynamicAttributes> variableDynamicAttributes) {
            this.variableDynamicAttributes = variableDynamicAttributes;
            return this;
        }
    }
}
