/*
 * Fetches every offer for the payment amount and user token, converts PayU's offer models into
 * OfferInfo objects, and publishes them through InternalConfig before notifying the listener. The
 * handler is also the signing listener. generateSignature stores the callback and installs a
 * SigningFactory built from the signing string, and onHashGenerated later returns hashes through
 * that stored callback, so generateSignature has to run first for any hashes to be delivered. The
 * listener must be an OnFetchOffersDetailsListener, or construction throws ClassCastException.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.models.DiscountDetailsofOffers
import com.payu.base.models.EMiOptionInOffers
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOptionOfferinfo
import com.payu.checkoutpro.factory.SigningFactory
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.OfferDetailsListener
import com.payu.india.Interfaces.SignatureCallback
import com.payu.india.Interfaces.SigningListener
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams

class OffersDetailsHandler(
    paymentParams: PaymentParams,
    private val offerPaymentParams: PayUPaymentParams,
    listener: Any
) : ParamsRequest(offerPaymentParams, paymentParams, listener), OfferDetailsListener, SigningListener {

    private val offersDetailsListener: OnFetchOffersDetailsListener =
        listener as OnFetchOffersDetailsListener
    /**
     * Kept from generateSignature() so that onHashGenerated can hand the hashes back. Until generateSignature() runs it stays
     * null, and generated hashes are then dropped.
     */
    private var hashCallback: SignatureCallback? = null

    /**
     * The callback is replaced on every call, even with null; without a "signing_string" entry the
     * previous PaymentUtils.signingFactory stays in place.
     */
    override fun generateSignature(hashes: HashMap<String, String>?, callback: SignatureCallback?) {
        hashCallback = callback
        hashes?.get("signing_string")?.let {
            PaymentUtils.signingFactory = SigningFactory(offerPaymentParams).apply {
                signingString = it
            }
        }
    }

    /**
     * A null response or a null offer list still hands an empty list to InternalConfig and
     * notifies the listener.
     */
    override fun onOfferDetailsResponse(apiResponse: PayuResponse?) {
        val tempOffersList = mutableListOf<OfferInfo>()
        apiResponse?.offerDetails?.forEach { offerInfo ->

            val discountDetailsofOffers = offerInfo.offerDiscount?.let {
                DiscountDetailsofOffers(
                    offerInfo.offerDiscount.discountType,
                    offerInfo.offerDiscount.discount.toDouble(),
                    offerInfo.offerDiscount.offerType,
                    offerInfo.offerDiscount.maxDiscount.toDouble(),
                    offerInfo.offerDiscount.discountedAmount.toDouble()
                )
            }

            // An empty source list gives null, not an empty ArrayList. Null entries and entries
            // whose category is "emi" are left out.
            val creditCardOptions = offerInfo.creditCard?.let {
                if (it.isNotEmpty())
                    offerInfo.creditCard?.mapNotNull { modelInfo ->
                        modelInfo?.takeIf { model -> model.category != "emi" }?.let {
                            PaymentOptionOfferinfo(
                                modelInfo.title,
                                modelInfo.paymentCode,
                                modelInfo.category
                            )
                        }
                    }?.let { paymentTypeList ->
                        ArrayList(paymentTypeList)
                    }
                else
                    null
            }

            // Net banking, and debit cards below, follow the credit-card rules, except that
            // entries of every category are kept.
            val netBankingOptions = offerInfo.netBanking?.let {
                if (it.isNotEmpty())
                    offerInfo.netBanking?.mapNotNull { modelInfo ->
                        modelInfo?.let {
                            PaymentOptionOfferinfo(
                                modelInfo.title,
                                modelInfo.paymentCode,
                                modelInfo.category
                            )
                        }
                    }?.let { paymentTypeList ->
                        ArrayList(paymentTypeList)
                    }
                else
                    null
            }

            val debitCardOptions = offerInfo.debitCard?.let {
                if (it.isNotEmpty())
                    offerInfo.debitCard?.mapNotNull { modelInfo ->
                        modelInfo?.let {
                            PaymentOptionOfferinfo(
                                modelInfo.title,
                                modelInfo.paymentCode,
                                modelInfo.category
                            )
                        }
                    }?.let { paymentTypeList ->
                        ArrayList(paymentTypeList)
                    }
                else
                    null
            }

            // Every EMI group is kept. A group whose options is null gets an empty option list rather
            // than being dropped.
            val emiOptions = offerInfo.emi?.let {
                if (it.isNotEmpty()) {
                    offerInfo.emi?.mapNotNull { modelInfo ->
                        val tempEmiList = mutableListOf<PaymentOptionOfferinfo>()
                        // Each option becomes a PaymentOptionOfferinfo in source order, collected
                        // into the group's list.
                        modelInfo.options?.let {
                            modelInfo.options?.mapNotNull { emiModelInfo ->
                                emiModelInfo.let {
                                    PaymentOptionOfferinfo(
                                        emiModelInfo.title,
                                        emiModelInfo.paymentCode,
                                       emiModelInfo.category
                                    )
                                }
                            }?.forEach { paymentOptionOfferinfo ->
                                tempEmiList.add(paymentOptionOfferinfo)
                            }
                        }
                        EMiOptionInOffers(modelInfo.title , modelInfo.paymentCode , tempEmiList)
                    }?.let { emiModelInfo ->
                        ArrayList(emiModelInfo)
                    }
                } else {
                    null
                }
            }
            // Each source offer yields exactly one OfferInfo in source order, with the minimum and
            // maximum transaction amounts converted to Double.
            tempOffersList.add(
                OfferInfo(
                    offerInfo.isDisallowTransactionInvalidOffer,
                    offerInfo.offerKey,
                    offerInfo.title,
                    offerInfo.description,
                    offerInfo.tnc,
                    offerInfo.tncLink,
                    offerInfo.maxTxnAmount.toDouble(),
                    offerInfo.minTxnAmount.toDouble(),
                    offerInfo.offerType,
                    offerInfo.validFrom,
                    offerInfo.validTo,
                    offerInfo.isAllPaymentMethodsAvailable,
                    discountDetailsofOffers,
                    creditCardOptions,
                    netBankingOptions,
                    debitCardOptions,
                    emiOptions
                )
            )
        }
        // The listener callback takes no arguments, so it has to read the offers from
        // InternalConfig, which is filled just before.
        InternalConfig.setPayuOfferArrayList(tempOffersList)
        offersDetailsListener.onFetchOffersDetailsResponse()
    }

    /**
     * The request carries the payment amount converted to Double and the user token.
     */
    override fun execute() {
        // This handler is passed twice, once for each of the OfferDetailsListener and SigningListener roles it implements.
        com.payu.india.Tasks.TaskLauncher(paymentParams.key, payuConfig).fetchOfferDetails(
            com.payu.india.Model.OfferDetailsRequest.Builder()
                .setAmount(paymentParams.amount.toDouble())
                .setUserToken(paymentParams.userToken)
                .build(),
            this,
            this
        )
    }

    /**
     * Hashes are forwarded, as the whole map, only when the "get_all_offer_details" entry is
     * non-empty and generateSignature has stored a callback.
     */
    override fun onHashGenerated(hashes: HashMap<String, String>?) {
        if (!hashes?.get(getCommand()).isNullOrEmpty()) {
            hashCallback?.onSignatureGenerated(hashes)
        }
    }

    override fun getCommand(): String = "get_all_offer_details"
}
