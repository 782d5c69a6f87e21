/*
 * Builds payment post data for the OLA_MONEY type after appending this SDK's platform entry to the
 * caller's PaymentParams, which is modified in place; builder failures propagate as Exception.
 */
package com.payu.olamoney.utils;

import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.PaymentPostParamsBuilder;
import com.payu.paymentparamhelper.PaymentPostParams;

public class PayUOlaMoneyPaymentParams {

    public PaymentPostParams getPaymentPostData(PaymentParams paymentParams) throws Exception {
        paymentParams.setSdkPlatformData(OlaMoneyUtils.appendSdkPlatformData(paymentParams.getSdkPlatformData()));
        return new PaymentPostParamsBuilder(paymentParams, "OLA_MONEY").getPaymentPostParams();
    }
}
