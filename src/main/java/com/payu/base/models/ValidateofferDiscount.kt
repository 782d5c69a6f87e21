package com.payu.base.models

/**
 * The discount a validated offer gives.
 */
class ValidateofferDiscount(
    val discount: Double?,
    val discountedAmount: Double?,
    val discountType: String?,
    val offerKey: String?,
    val offerType: String?
)
