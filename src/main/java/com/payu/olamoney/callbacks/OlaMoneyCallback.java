/*
 * Receives the eligibility outcome: success when the response status is 1, otherwise failure with
 * code 100 or 101.
 */
package com.payu.olamoney.callbacks;

/**
 * OlaMoneyCallback interface provides callbacks for Olamoney sdk.
 */
public interface OlaMoneyCallback {

    void onPaymentInitialisationFailure(int errorCode, String errorMsg);//payment initialisation failed

    void onPaymentInitialisationSuccess();//Current flow can use Ola money as a option
}
