package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the bank branch details the gateway holds for an IFSC code.
 */
public interface IfscDetailsListener {
    void onIfscDetailsResponse(PayuResponse payuResponse);
}
