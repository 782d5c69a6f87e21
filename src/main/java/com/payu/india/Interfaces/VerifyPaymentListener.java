package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the gateway's record of a transaction (verify_payment).
 */
public interface VerifyPaymentListener {
    void onVerifyPaymentResponse(PayuResponse payuResponse);
}
