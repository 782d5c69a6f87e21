package com.payu.base.models

/**
 * The discount an offer gives, and the amount after it.
 */
class DiscountDetailsofOffers(
    val discountType: String?,
    val discount: Double,
    val offerType: String?,
    val maxDiscount: Double,
    val discountedAmount: Double
) : java.io.Serializable
