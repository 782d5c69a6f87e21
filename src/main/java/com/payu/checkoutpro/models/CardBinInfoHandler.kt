/*
 * Looks up a card's BIN details through the getBinInfo web service once a hash is available, and
 * turns the reply into a CardBinInfo for an OnCardBinInfoListener. onHashGenerated passes the hash
 * stored for "getBinInfo" to execute, which posts the request through BinInfoTask. The reply comes
 * back to onBinInfoResponse, which adds charges, GST, bank-down state, payment-mode permission and
 * a matching credit-card EMI option, read from the shared PaymentDataHolder. A failure to build
 * the post params and a reply without card information both reach the listener as null.
 */
package com.payu.checkoutpro.models

import android.content.Context
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.R
import com.payu.checkoutpro.utils.PaymentDataHolder
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.BinInfoListener
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams

class CardBinInfoHandler(
    private val context: Context?,
    paymentParams: PaymentParams,
    listener: Any?,
    private var siCheckRequired: Boolean
) : HashCallbackRequest(paymentParams, listener), BinInfoListener {

    /**
     * This is an unchecked cast, so constructing the handler with any other listener type throws
     * ClassCastException.
     */
    private var cardBinInfoListener : OnCardBinInfoListener = listener as OnCardBinInfoListener

    override fun onBinInfoResponse(apiResponse: PayuResponse?) {
        // Any response where isCardInformationAvailable is not true reports null card info to the listener.
        if (apiResponse?.isCardInformationAvailable == true) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.isDomestic = apiResponse.cardInformation?.isDomestic
            cardBinInfo.cardScheme =
                PaymentUtils.getCardScheme(apiResponse.cardInformation.cardCategory)
            cardBinInfo.cardType =
                PaymentUtils.getCardType(apiResponse.cardInformation?.cardType)
            cardBinInfo.issuingBank = apiResponse.cardInformation?.issuingBank

            // These calls receive cardBinInfo with its domestic flag, scheme, type and issuing
            // bank already filled in, together with the shared payment details.
            cardBinInfo.additionalCharge = PaymentUtils
                .getAdditionalCharge(cardBinInfo, PaymentDataHolder.paymentDetails)
            cardBinInfo.gst = PaymentUtils
                .getGst(cardBinInfo, PaymentDataHolder.paymentDetails)
            cardBinInfo.isSiSupported = apiResponse.cardInformation?.isSiSupported == true
            // With the SI check on, bank-down status is looked up only for SI-capable cards, and
            // for other cards it stays at whatever CardBinInfo holds by default; with the check
            // off it is always looked up.
            if (siCheckRequired) {
                if (cardBinInfo.isSiSupported)
                cardBinInfo.isBankDown = PaymentUtils
                    .isBankDown(cardBinInfo.issuingBank)
            }
            else {
                cardBinInfo.isBankDown = PaymentUtils
                    .isBankDown(cardBinInfo.issuingBank)
            }
            cardBinInfo.cardCategory = apiResponse.cardInformation.cardCategory

            // The permission check uses the names of the payment type, card type and card scheme;
            // when it fails, a localized "not allowed" message is attached, which is null if
            // context is null.
            val map: HashMap<String, Any> = HashMap()
            map["payment_type"] = PaymentType.CARD.name
            map["card_type"] = cardBinInfo.cardType.name
            map["card_scheme"] = cardBinInfo.cardScheme.name
            if (cardBinInfo.cardType != null && !PaymentUtils.isPaymentModeAllowed(map)) {
                cardBinInfo.message = context?.getString(R.string.payu_payment_mode_is_not_allowed)
            }

            // Picks the first credit card EMI option offered by the issuing bank
            if (!PaymentDataHolder.emiList.isNullOrEmpty()) {
                for (data in PaymentDataHolder.emiList!!) {
                    // Only groups of type CC are searched, and entries that are not EMIOption are
                    // skipped by the safe casts.
                    if ((data as? EMIOption)?.emiType == EmiType.CC) {
                        var isEmiFound = false
                        for (emiDetails in data.optionList) {
                            val bankShortName = (emiDetails as? EMIOption)?.bankShortName
                            // The match is an exact comparison of the bank short name with the
                            // issuing bank; the first hit ends both loops, so later groups are not
                            // looked at.
                            if (bankShortName != null && bankShortName == cardBinInfo.issuingBank
                            ) {
                                cardBinInfo.emiOption = emiDetails as EMIOption
                                isEmiFound = true
                                break
                            }
                        }
                        if (isEmiFound)
                            break
                    }
                }
            }


            this.cardBinInfoListener.onCardBinInfo(cardBinInfo)
        }
        else {
            this.cardBinInfoListener.onCardBinInfo(null)

        }
    }

    override fun execute(hash: String?) {
        val params = com.payu.india.Model.MerchantWebService()
        params.setKey(paymentParams.key)
        params.setCommand("getBinInfo")
        // var2 carries the card BIN, and var5 is set only when an SI check was requested.
        params.setVar1("1")
        params.setVar2(paymentParams.cardBin)
        if (siCheckRequired)
            params.setVar5("1")
        params.setHash(hash)
        val paymentPostParams = com.payu.india.PostParams.MerchantWebServicePostParams(params).getMerchantWebServicePostParams()
        // A code of 0 means the post data was built; this handler is passed to BinInfoTask, so its
        // reply arrives in onBinInfoResponse.
        if (paymentPostParams.code == 0) {
            payuConfig.setPostData(paymentPostParams.result)
            com.payu.india.Tasks.BinInfoTask(this).execute(payuConfig)
        } else {
            val error = ErrorResponse()
            error.errorMessage = paymentPostParams.result
            this.cardBinInfoListener.onCardBinInfo(null)
        }
    }

    /**
     * The request starts only for a non-empty hash under "getBinInfo"; otherwise nothing is sent
     * and the listener is never called.
     */
    override fun onHashGenerated(hashes: HashMap<String, String>?) {
        if (!hashes?.get(getCommand()).isNullOrEmpty()) {
            execute(hashes?.get(getCommand()))
        }
    }

    override fun getCommand(): String = "getBinInfo"
}
