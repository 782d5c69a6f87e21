package com.payu.base.listeners;

import com.payu.base.models.PaymentOption;

import java.util.ArrayList;

/**
 * Receives the EMI options; a failure comes through onError.
 */
public interface OnEmiDetailsListener extends BaseApiListener {
    void emiDetailsReceived(ArrayList<PaymentOption> emiList);
}
