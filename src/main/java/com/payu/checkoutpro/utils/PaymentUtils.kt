package com.payu.checkoutpro.utils

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.checkoutpro.factory.SigningFactory
import com.payu.india.Model.PaymentProductDetails

/**
 * Card helpers over the checkout details: type and scheme by name, the charges on a card type,
 * and whether a bank or a card mode may be used.
 */
object PaymentUtils {

    var signingFactory: SigningFactory?
        get() = SigningStringHolder.signingGenerator
        set(value) {
            SigningStringHolder.signingGenerator = value
        }

    fun getCardScheme(name: String?): CardScheme? = CardScheme.values().firstOrNull { it.name.equals(name, true) }

    fun getCardType(name: String?): CardType? = CardType.values().firstOrNull { it.name.equals(name, true) }

    private fun detailFor(cardBinInfo: CardBinInfo, details: ArrayList<PaymentProductDetails>?) =
        details?.firstOrNull { it.bankCode.equals(cardBinInfo.cardType?.name, true) }

    fun getAdditionalCharge(cardBinInfo: CardBinInfo, details: ArrayList<PaymentProductDetails>?): Double? =
        detailFor(cardBinInfo, details)?.additionalCharge

    fun getGst(cardBinInfo: CardBinInfo, details: ArrayList<PaymentProductDetails>?): Double? =
        detailFor(cardBinInfo, details)?.gst

    /** A bank is down when the checkout details list it (by code or title) as not up. */
    fun isBankDown(bank: String?): Boolean = PaymentDataHolder.netBankingDetails?.any {
        (it.bankCode.equals(bank, true) || it.title.equals(bank, true)) && !it.isUp
    } == true

    /** A card mode is allowed when the merchant's card types hold its card type, up. */
    fun isPaymentModeAllowed(map: HashMap<String, Any>): Boolean = PaymentDataHolder.paymentDetails?.any {
        it.bankCode.equals(map["card_type"] as? String, true) && it.isUp
    } == true
}
