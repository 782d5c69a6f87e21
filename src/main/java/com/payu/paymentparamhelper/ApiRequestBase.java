package com.payu.paymentparamhelper;

/**
 * Base of the ads request bodies (merchant ads, ads event, payment ads).
 */
public abstract class ApiRequestBase {
}
