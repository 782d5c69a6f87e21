package com.payu.base.models

/**
 * An offer from the gateway's offer list, with its terms, discount and the options it applies to.
 */
class OfferInfo(
    val disallowTransactionInvalidOffer: Boolean?,
    val offerKey: String?,
    val title: String?,
    val description: String?,
    val tnc: String?,
    val tncLink: String?,
    val maxTxnAmount: Double,
    val minTxnAmount: Double,
    val offerType: String?,
    val validFrom: String?,
    val validTo: String?,
    val isAllPaymentMethodsAvailable: Boolean?,
    val discountDetailsofOffers: DiscountDetailsofOffers?,
    val creditCardOptions: ArrayList<PaymentOptionOfferinfo>?,
    val netBankingOptions: ArrayList<PaymentOptionOfferinfo>?,
    val debitCardOptions: ArrayList<PaymentOptionOfferinfo>?,
    val emiOptions: ArrayList<EMiOptionInOffers>?
) : ParcelableModel
