package com.payu.base.models

/**
 * An EMI group an offer applies to, with its options.
 */
class EMiOptionInOffers(
    val title: String?,
    val paymentCode: String?,
    val emiOptions: List<PaymentOptionOfferinfo>?
) : java.io.Serializable
