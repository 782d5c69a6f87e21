package com.payu.base.models

/**
 * A payment option an offer applies to, by its code and category (such as "emi").
 */
class PaymentOptionOfferinfo(val title: String?, val paymentCode: String?, val category: String?) : java.io.Serializable
