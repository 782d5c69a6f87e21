/*
 * Builds the request body for a BIN-based details lookup. A Builder takes the card number in its
 * constructor and every other field through chained setters. build() copies those values into a
 * request whose fields cannot change afterwards. toJsonString() turns the fields into a JSON
 * string, nesting the offer-validation request when one is set.
 */
package com.payu.india.Model.binBaseDetails;

import android.util.Log;

import com.payu.india.Model.OfferValidateRequest;
import com.payu.paymentparamhelper.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BinBaseDetailsRequest extends BaseRequest {

    private final String cardNumber;
    private final String amount;
    private final String additionalCharges;
    private final String percentageAdditionalCharges;
    private final String txnId;
    private final String merchantKey;
    private final OfferValidateRequest validateOfferRequest;
    /**
     * Sent under the key "isPricingCFEnable"; it is false unless the builder set it.
     */
    private final boolean pricingCFEnable;
    private final String source;
    private final boolean siTxn;


    /**
     * Keys are written in a fixed order. Because JSONObject.put with a null value removes the key,
     * any unset string field is absent rather than sent as JSON null. The two booleans are always
     * present. If a JSONException occurs, it is only logged and the object built so far is still
     * returned, so the string can lack every key after the failing one.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardNumber", cardNumber);
            jsonObject.put("amount", amount);
            jsonObject.put("additionalCharges", additionalCharges);
            jsonObject.put("percentageAdditionalCharges", percentageAdditionalCharges);
            jsonObject.put("txnId", txnId);
            jsonObject.put("merchantKey", merchantKey);
            // The nested offer object is added only when one was set, and its shape comes from
            // OfferValidateRequest.toJson().
            if (validateOfferRequest != null) {
                jsonObject.put("validateOfferRequest", validateOfferRequest.toJson());
            }
            jsonObject.put("isPricingCFEnable", pricingCFEnable);
            // The source is sent upper-cased; an unset source is left out like the other keys.
            jsonObject.put("source", source != null ? source.toUpperCase() : null);
            jsonObject.put("isSITxn", siTxn);
        } catch (JSONException ex) {
            Log.d("BinBaseDetailsRequest", "Exception " + ex.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Instances are only made through Builder.build(). Each field is read from the builder once
     * here, so later setter calls on that builder do not change this request.
     */
    private BinBaseDetailsRequest(Builder builder) {
        cardNumber = builder.cardNumber;
        amount = builder.amount;
        additionalCharges = builder.additionalCharges;
        percentageAdditionalCharges = builder.percentageAdditionalCharges;
        txnId = builder.txnId;
        merchantKey = builder.merchantKey;
        validateOfferRequest = builder.validateOfferRequest;
        pricingCFEnable = builder.pricingCFEnable;
        source = builder.source;
        siTxn = builder.siTxn;
    }


    /**
     * The card number is fixed when the builder is created, and every setter returns the builder
     * so calls can be chained. Strings left unset stay null and so are omitted from the JSON;
     * booleans left unset stay false.
     */
    public static class Builder {
        private final String cardNumber;
        private String amount;
        private String additionalCharges;
        private String percentageAdditionalCharges;
        private String txnId;
        private String merchantKey;
        private OfferValidateRequest validateOfferRequest;
        private boolean pricingCFEnable;
        private String source;
        private boolean siTxn;

        public Builder(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public BinBaseDetailsRequest build() {
            return new BinBaseDetailsRequest(this);
        }

        public Builder setAdditionalCharges(String additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setSiTxn(boolean siTxn) {
            this.siTxn = siTxn;
            return this;
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public Builder setPercentageAdditionalCharges(String percentageAdditionalCharges) {
            this.percentageAdditionalCharges = percentageAdditionalCharges;
            return this;
        }

        public Builder setPricingCFEnable(boolean pricingCFEnable) {
            this.pricingCFEnable = pricingCFEnable;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setTxnId(String txnId) {
            this.txnId = txnId;
            return this;
        }

        public Builder setValidateOfferRequest(OfferValidateRequest validateOfferRequest) {
            this.validateOfferRequest = validateOfferRequest;
            return this;
        }


    }
}
