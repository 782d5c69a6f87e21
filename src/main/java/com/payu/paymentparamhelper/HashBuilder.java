/*
 * Assembles pipe-separated hash input strings from request fields and returns them in a map with
 * hashString, hashName and, when split payment details or a salt are supplied, postSalt. The
 * HashType chosen by the caller selects which fields join and in which order; no digest is
 * computed here. buildHashParamsForKey and buildSaltedHashParams are shortcuts for inputs that
 * need only a key, or a key, an id and a salt.
 */
package com.payu.paymentparamhelper;

import java.util.HashMap;

public class HashBuilder {

    /**
     * Returns a new map per call; AuthenticatePaymentHash, any unlisted type, or missing SI params
     * yield an empty map with no hashString.
     */
    public HashMap<String, String> buildHashParams(HashType hashType, PaymentParams mPaymentParams) {

        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder hashSequence = new StringBuilder();
        switch (hashType) {
            case PaymentHash:
                // Example: key K, txn T, amount 10, product P, name F, email E and udf1 to udf5 as
                // u1 to u5 give K|T|10|P|F|E|u1|u2|u3|u4|u5|||||| with six pipes after udf5.
                hashSequence.append(mPaymentParams.getKey()).append("|").append(mPaymentParams.getTxnId()).append("|").append(mPaymentParams.getAmount()).append("|").append(mPaymentParams.getProductInfo()).append("|").append(mPaymentParams.getFirstName()).append("|").append(mPaymentParams.getEmail())
                        .append("|").append(mPaymentParams.getUdf1()).append("|").append(mPaymentParams.getUdf2()).append("|").append(mPaymentParams.getUdf3()).append("|").append(mPaymentParams.getUdf4()).append("|").append(mPaymentParams.getUdf5()).append("||||||");
                hashMap.put("hashString", hashSequence.toString());
                hashMap.put("hashName", hashType.hashName);
                // postSalt is "|" followed by the split payment details, present only when they
                // are non-null.
                if(mPaymentParams.getSplitPaymentDetails() != null)
                    hashMap.put("postSalt", "|" + mPaymentParams.getSplitPaymentDetails());
                return hashMap;

            case SIPaymentHash:
                if (mPaymentParams.getSiParams() == null) {
                    return new HashMap<>(); //Send empty hashMap
                }
                // Remarks are added only when non-empty; a JSONException thrown while filling is swallowed
                // and the partly filled JSONObject is still used. Null billing details leave it empty.
                org.json.JSONObject billingDetailsJson = new org.json.JSONObject();
                try {
                    if (mPaymentParams.getSiParams().getBillingDetails() != null) {
                        billingDetailsJson.put("billingAmount", mPaymentParams.getSiParams().getBillingDetails().getBillingAmount());
                        billingDetailsJson.put("billingCurrency", mPaymentParams.getSiParams().getBillingDetails().getBillingCurrency());
                        billingDetailsJson.put("billingCycle", mPaymentParams.getSiParams().getBillingDetails().getBillingCycle());
                        billingDetailsJson.put("billingInterval", mPaymentParams.getSiParams().getBillingDetails().getBillingInterval());
                        billingDetailsJson.put("paymentStartDate", mPaymentParams.getSiParams().getBillingDetails().getPaymentStartDate());
                        billingDetailsJson.put("paymentEndDate", mPaymentParams.getSiParams().getBillingDetails().getPaymentEndDate());
                        if (mPaymentParams.getSiParams().getBillingDetails().getRemarks() != null
                                && !mPaymentParams.getSiParams().getBillingDetails().getRemarks().isEmpty()) {
                            billingDetailsJson.put("remarks", mPaymentParams.getSiParams().getBillingDetails().getRemarks());
                        }
                    }
                } catch (org.json.JSONException e) {
                    // do nothing
                }
                // Same sequence as PaymentHash, then the billing JSON's text, a pipe, and 1| only
                // when billing details exist and the hash flag is enabled, e.g.
                // K|T|10|P|F|E|u1|u2|u3|u4|u5||||||B|1| where B is the billing JSON's toString.
                hashSequence.append(mPaymentParams.getKey()).append("|").append(mPaymentParams.getTxnId()).append("|").append(mPaymentParams.getAmount()).append("|").append(mPaymentParams.getProductInfo()).append("|").append(mPaymentParams.getFirstName()).append("|").append(mPaymentParams.getEmail())
                        .append("|").append(mPaymentParams.getUdf1()).append("|").append(mPaymentParams.getUdf2()).append("|").append(mPaymentParams.getUdf3()).append("|").append(mPaymentParams.getUdf4()).append("|").append(mPaymentParams.getUdf5()).append("||||||")
                        .append(billingDetailsJson).append("|").append(mPaymentParams.getSiParams().getBillingDetails() != null && mPaymentParams.getSiParams().isHashFlagEnabled() ? "1|" : "");
                hashMap.put("hashString", hashSequence.toString());
                hashMap.put("hashName", hashType.hashName);
                if (mPaymentParams.getSplitPaymentDetails() != null)
                    hashMap.put("postSalt", "|" + mPaymentParams.getSplitPaymentDetails());
                return hashMap;

            case AuthorizePaymentHash:
                // Example: key K, txn T and amount 10 give K|T|10|[]|; the [] is a fixed literal.
                hashSequence.append(mPaymentParams.getKey()).append("|").append(mPaymentParams.getTxnId()).append("|")
                        .append(mPaymentParams.getAmount()).append("|").append("[]|");
                hashMap.put("hashString", hashSequence.toString());
                hashMap.put("hashName", hashType.hashName);
                if(mPaymentParams.getSplitPaymentDetails() != null)
                    hashMap.put("postSalt", "|" + mPaymentParams.getSplitPaymentDetails());
                return hashMap;

            case BinInfoHash:
                // Example: key K gives K|getBinInfo|1|, and no postSalt is added even when split
                // details exist.
                hashSequence.append(mPaymentParams.getKey()).append("|").append(hashType.hashName).append("|1|");
                hashMap.put("hashString", hashSequence.toString());
                hashMap.put("hashName", hashType.hashName);
                return hashMap;

            case AuthenticatePaymentHash:
            default:
                return hashMap;
        }
    }

    public HashMap<String, String> buildHashParamsForKey(String key, HashType hashType) {
        // Only the key is set, so this fully serves BinInfoHash, which reads nothing else.
        PaymentParams paymentParams = new PaymentParams();
        paymentParams.setKey(key);
        return buildHashParams(hashType, paymentParams);
    }


    public HashMap<String, String> buildSaltedHashParams(String key, String payUId, String salt, HashType hashType) {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder hashSequence = new StringBuilder();
        // Example: key K, id U and salt S give hashString K|U| and postSalt |S; hashType only
        // supplies the name.
        hashSequence.append(key).append("|").append(payUId).append("|");
        hashMap.put("hashString", hashSequence.toString());
        hashMap.put("hashName", hashType.hashName);
        hashMap.put("postSalt", "|" + salt);
        return hashMap;
    }
}
