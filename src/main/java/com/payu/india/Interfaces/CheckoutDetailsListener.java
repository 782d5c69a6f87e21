package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the merchant's checkout details: payment options and merchant info.
 */
public interface CheckoutDetailsListener {
    void onCheckoutDetailsResponse(PayuResponse payuResponse);
}
