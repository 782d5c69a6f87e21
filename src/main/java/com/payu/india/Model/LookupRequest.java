/*
 * Builds the body of a card lookup call: a Builder fills a request field by field, and
 * toJsonString turns it into the JSON text that is sent.
 */
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card lookup (MCP: the card's currency and the amount converted to it): the amount, the card
 * by its number or token, the transaction and the merchant's hash.
 */
public class LookupRequest {

    public enum ProductType {
        MCP
    }

    private String amount;
    private String tokenId;
    private String cardNumber;
    private String txnId;
    private ProductType productType;
    private String hash;

    /**
     * Keys whose value is null are left out, since JSONObject.put drops the key for a null value;
     * the product type goes out by its enum name, so MCP becomes "MCP".
     */
    public String toJsonString() throws JSONException {
        return new JSONObject().put("amount", amount).put("tokenId", tokenId).put("cardNumber", cardNumber)
                .put("txnId", txnId).put("productType", productType != null ? productType.name() : null)
                .put("hash", hash).toString();
    }

    public static class Builder {
        /**
         * Every setter writes straight into this one request, and build hands back that same
         * object, so a setter called after build still changes the built request.
         */
        private final LookupRequest request = new LookupRequest();

        public LookupRequest build() {
            return request;
        }

        public Builder setAmount(String amount) {
            request.amount = amount;
            return this;
        }

        public Builder setTokenId(String tokenId) {
            request.tokenId = tokenId;
            return this;
        }

        public Builder setCardNumber(String cardNumber) {
            request.cardNumber = cardNumber;
            return this;
        }

        public Builder setTxnId(String txnId) {
            request.txnId = txnId;
            return this;
        }

        public Builder setProductType(ProductType productType) {
            request.productType = productType;
            return this;
        }

        public Builder setHash(String hash) {
            request.hash = hash;
            return this;
        }
    }
}
