package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Receives a payment verification: success or failure with the response map, or pending.
 */
public interface PaymentVerificationListener extends BaseApiListener {
    void onPaymentVerificationSuccess(Object response);

    void onPaymentVerificationFailed(Object response);

    void onPaymentVerificationPending(ErrorResponse errorResponse);
}
