package com.payu.india.Model;

/**
 * The name the background tasks use for {@link ApiRequest}.
 */
public class PayuConfig extends ApiRequest {
}
