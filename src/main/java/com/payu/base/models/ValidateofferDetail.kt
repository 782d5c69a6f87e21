package com.payu.base.models

/**
 * The terms of a validated offer.
 */
class ValidateofferDetail(
    val offerKey: String?,
    val offerType: String?,
    val title: String?,
    val description: String?,
    val validFrom: String?,
    val validTo: String?,
    val tnc: String?,
    val tncLink: String?,
    val discountType: String?,
    val offerPercentage: String?,
    val maxDiscountPerTxn: Double?,
    val maxTxnAmount: Double?,
    val minTxnAmount: Double?,
    val status: String?,
    val isNce: Boolean?,
    val disallowTransactionInvalidOffer: Boolean?
)
