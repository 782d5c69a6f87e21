package com.payu.paymentparamhelper;

/**
 * Base of the request bodies that the gateway layer builds (bin-based details, convenience fee).
 */
public abstract class BaseRequest {
}
