package com.payu.base.models

/**
 * Ties a shown ads banner (its request and source) to the PayU id of the payment.
 */
class AdsPayuIdDetailsModel(val requestId: String, val payuId: String?, val source: String)
