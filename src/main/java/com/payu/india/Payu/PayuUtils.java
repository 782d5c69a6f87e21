package com.payu.india.Payu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers over the gateway's answers.
 */
public class PayuUtils {

    /**
     * The payment response handed to the merchant for a transaction the gateway reports: a copy
     * of its detail (null for none), so that the merchant's changes do not reach the answer held.
     */
    public JSONObject getPaymentResponse(JSONObject transactionDetail) {
        if (transactionDetail == null) {
            return null;
        }
        try {
            return new JSONObject(transactionDetail.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
