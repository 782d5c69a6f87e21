/*
 * Builds the form body of the gateway's payment post from PaymentParams for one payment type:
 * CARD, EMI, NB, WALLET, BNPL, UPI or OLA_MONEY. Every value is URL-encoded; a mandatory param
 * that is null or empty, or an unknown payment type, throws IllegalArgumentException.
 */
package com.payu.paymentparamhelper;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentPostParamsBuilder {

    private final PaymentParams paymentParams;
    private final String paymentType;
    private final StringBuilder postData = new StringBuilder();

    public PaymentPostParamsBuilder(PaymentParams paymentParams, String paymentType) {
        this.paymentParams = paymentParams;
        this.paymentType = paymentType;
    }

    public PaymentPostParams getPaymentPostParams() {
        postData.setLength(0);
        // The fields of the payment hash, then the hash itself: the gateway recomputes it from them.
        put("key", paymentParams.getKey(), true);
        put("txnid", paymentParams.getTxnId(), true);
        put("amount", paymentParams.getAmount(), true);
        put("productinfo", paymentParams.getProductInfo(), true);
        put("firstname", paymentParams.getFirstName(), true);
        put("email", paymentParams.getEmail(), true);
        put("surl", paymentParams.getSurl(), true);
        put("furl", paymentParams.getFurl(), true);
        put("hash", paymentParams.getHash(), true);
        put("udf1", paymentParams.getUdf1(), false);
        put("udf2", paymentParams.getUdf2(), false);
        put("udf3", paymentParams.getUdf3(), false);
        put("udf4", paymentParams.getUdf4(), false);
        put("udf5", paymentParams.getUdf5(), false);
        put("phone", paymentParams.getPhone(), "OLA_MONEY".equals(paymentType));
        put("offer_key", paymentParams.getOfferKey(), false);
        put("user_credentials", paymentParams.getUserToken(), false);
        put("splitRequest", paymentParams.getSplitPaymentDetails(), false);
        put("sdk_platform", paymentParams.getSdkPlatformData(), false);
        if (paymentParams.getSiParams() != null) {
            put("si", "1", true);
            put("si_details", billingDetailsJson(paymentParams.getSiParams().getBillingDetails()), true);
        }
        // A null type falls to default as "null".
        switch (String.valueOf(paymentType)) {
            case "CARD":
            case "EMI":
                // A card pays with its saved token or with its number, expiry and CVV; EMI names
                // its plan in the bank code, and a cardless EMI has no card.
                put("pg", paymentType.equals("CARD") ? "CC" : "EMI", true);
                put("bankcode", paymentType.equals("CARD") ? "CC" : paymentParams.getBankCode(), true);
                if (!TextUtils.isEmpty(paymentParams.getCardToken())) {
                    put("store_card_token", paymentParams.getCardToken(), true);
                    put("ccvv", paymentParams.getCvv(), false);
                } else if (paymentType.equals("CARD") || !TextUtils.isEmpty(paymentParams.getCardNumber())) {
                    put("ccnum", paymentParams.getCardNumber(), true);
                    put("ccname", paymentParams.getNameOnCard(), false);
                    put("ccvv", paymentParams.getCvv(), true);
                    put("ccexpmon", paymentParams.getExpiryMonth(), true);
                    put("ccexpyr", paymentParams.getExpiryYear(), true);
                }
                break;
            case "NB":
            case "BNPL":
                put("pg", paymentType, true);
                put("bankcode", paymentParams.getBankCode(), true);
                break;
            case "WALLET":
            case "SODEXO":
            case "CLOSED_LOOP_WALLET":
                // Wallets, Sodexo cards and closed-loop wallets are cash cards, named by their bank code.
                put("pg", "CASH", true);
                put("bankcode", paymentParams.getBankCode(), true);
                break;
            case "UPI":
                // Collect pays a VPA; UPI by phone (TEZOMNI) and a UPI app's intent (INTENT) are
                // named by their bank code.
                boolean collect = TextUtils.isEmpty(paymentParams.getBankCode()) || "UPI".equals(paymentParams.getBankCode());
                put("pg", "UPI", true);
                put("bankcode", collect ? "UPI" : paymentParams.getBankCode(), true);
                put("vpa", paymentParams.getVpa(), collect);
                break;
            case "OLA_MONEY":
                put("pg", "CASH", true);
                put("bankcode", "OLAM", true);
                break;
            default:
                throw new IllegalArgumentException("Unknown payment type " + paymentType);
        }
        return new PaymentPostParams(postData.toString());
    }

    private void put(String name, String value, boolean mandatory) {
        if (TextUtils.isEmpty(value)) {
            if (mandatory) {
                throw new IllegalArgumentException("Mandatory param " + name + " is missing");
            }
            return;
        }
        try {
            postData.append(postData.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same JSON, field for field, that HashBuilder puts into the SI hash string, so the
     * gateway's hash over si_details matches the merchant's.
     */
    private static String billingDetailsJson(BillingDetails billing) {
        if (billing == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("billingAmount", billing.getBillingAmount());
            json.put("billingCurrency", billing.getBillingCurrency());
            json.put("billingCycle", billing.getBillingCycle());
            json.put("billingInterval", billing.getBillingInterval());
            json.put("paymentStartDate", billing.getPaymentStartDate());
            json.put("paymentEndDate", billing.getPaymentEndDate());
            if (!TextUtils.isEmpty(billing.getRemarks())) {
                json.put("remarks", billing.getRemarks());
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}
