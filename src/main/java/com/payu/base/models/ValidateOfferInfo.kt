package com.payu.base.models

/**
 * The gateway's validation of an offer for a payment: whether it holds, and if not why.
 */
class ValidateOfferInfo(
    val amount: Double?,
    val category: String?,
    val isValid: Boolean?,
    val failureReason: String?,
    val offerDiscount: ValidateofferDiscount?,
    val offerDetail: ValidateofferDetail?
)
