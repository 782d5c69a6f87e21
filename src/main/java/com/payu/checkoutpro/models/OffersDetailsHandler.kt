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
import com.payu.india.Interfaces.i
import com.payu.india.Interfaces.k
import com.payu.india.Interfaces.l
import com.payu.india.Model.i0
import com.payu.paymentparamhelper.c

class OffersDetailsHandler(
    paymentModel: c,
    private val offerPaymentParams: PayUPaymentParams,
    listener: Any
) : ParamsRequest(offerPaymentParams, paymentModel, listener), i, l {

    /**
     * This is a hard cast, so a listener of any other type throws ClassCastException when the
     * handler is built.
     */
    private val offersDetailsListener: OnFetchOffersDetailsListener =
        listener as OnFetchOffersDetailsListener
    /**
     * Kept from c() so that onHashGenerated can hand the hashes back. Until c() runs it stays
     * null, and generated hashes are then dropped.
     */
    private var hashCallback: k? = null

    /**
     * Only a non-null "signing_string" replaces the shared PaymentUtils.signingFactory. Without
     * one, the previous factory stays in place.
     */
    override fun c(hashes: HashMap<String, String>?, callback: k?) {
        hashCallback = callback
        hashes?.get("signing_string")?.let {
            PaymentUtils.signingFactory = SigningFactory(offerPaymentParams).apply {
                signingString = it
            }
        }
    }

    /**
     * Rebuilds the whole offer list on each response. A null response or offer list stores an
     * empty list, and the listener is still notified.
     */
    override fun h(apiResponse: i0?) {
        val tempOffersList = mutableListOf<OfferInfo>()
        apiResponse?.m()?.a()?.forEach { offerInfo ->

            val discountDetailsofOffers = offerInfo.b()?.let {
                DiscountDetailsofOffers(
                    offerInfo.b().g(),
                    offerInfo.b().h().toDouble(),
                    offerInfo.b().b(),
                    offerInfo.b().a().toDouble(),
                    offerInfo.b().c().toDouble()
                )
            }

            // An empty source list gives null, not an empty ArrayList. Null entries and entries
            // whose b() is "emi" are left out.
            val disputeCardPo = offerInfo.i()?.let {
                if (it.isNotEmpty())
                    offerInfo.i()?.mapNotNull { modelInfo ->
                        modelInfo?.takeIf { model -> model.b() != "emi" }?.let {
                            PaymentOptionOfferinfo(
                                modelInfo.c(),
                                modelInfo.a(),
                                modelInfo.b()
                            )
                        }
                    }?.let { paymentTypeList ->
                        ArrayList(paymentTypeList)
                    }
                else
                    null
            }

            // Maps like the card list above, but without the "emi" filter.
            val disputeNbPo = offerInfo.a()?.let {
                if (it.isNotEmpty())
                    offerInfo.a()?.mapNotNull { modelInfo ->
                        modelInfo?.let {
                            PaymentOptionOfferinfo(
                                modelInfo.c(),
                                modelInfo.a(),
                                modelInfo.b()
                            )
                        }
                    }?.let { paymentTypeList ->
                        ArrayList(paymentTypeList)
                    }
                else
                    null
            }

            val disputeDcPo = offerInfo.f()?.let {
                if (it.isNotEmpty())
                    offerInfo.f()?.mapNotNull { modelInfo ->
                        modelInfo?.let {
                            PaymentOptionOfferinfo(
                                modelInfo.c(),
                                modelInfo.a(),
                                modelInfo.b()
                            )
                        }
                    }?.let { paymentTypeList ->
                        ArrayList(paymentTypeList)
                    }
                else
                    null
            }

            // Every EMI group is kept. A group whose c() is null gets an empty option list rather
            // than being dropped.
            val disputeEmiList = offerInfo.o()?.let {
                if (it.isNotEmpty()) {
                    offerInfo.o()?.mapNotNull { modelInfo ->
                        val tempEmiList = mutableListOf<PaymentOptionOfferinfo>()
                        modelInfo.c()?.let {
                            modelInfo.c()?.mapNotNull { emiModelInfo ->
                                emiModelInfo.let {
                                    PaymentOptionOfferinfo(
                                        emiModelInfo.c(),
                                        emiModelInfo.a(),
                                       emiModelInfo.b()
                                    )
                                }
                            }?.forEach { paymentOptionOfferinfo ->
                                tempEmiList.add(paymentOptionOfferinfo)
                            }
                        }
                        EMiOptionInOffers(modelInfo.a() , modelInfo.b() , tempEmiList)
                    }?.let { emiModelInfo ->
                        ArrayList(emiModelInfo)
                    }
                } else {
                    null
                }
            }
            // Offers keep the order they had in the response.
            tempOffersList.add(
                OfferInfo(
                    offerInfo.J(),
                    offerInfo.g(),
                    offerInfo.j(),
                    offerInfo.description,
                    offerInfo.k(),
                    offerInfo.l(),
                    offerInfo.e().toDouble(),
                    offerInfo.d().toDouble(),
                    offerInfo.h(),
                    offerInfo.m(),
                    offerInfo.n(),
                    offerInfo.c(),
                    discountDetailsofOffers,
                    disputeCardPo,
                    disputeNbPo,
                    disputeDcPo,
                    disputeEmiList
                )
            )
        }
        // The list is stored before the listener is told, so the listener reads the new list from
        // InternalConfig.
        InternalConfig.setPayuOfferArrayList(tempOffersList)
        offersDetailsListener.onFetchOffersDetailsResponse()
    }

    override fun execute() {
        // This handler is passed twice, once for each of the i and l roles it implements.
        com.payu.india.Tasks.w(paymentParams.key, paymentModel).b(
            com.payu.india.Model.k.b()
                .d(paymentParams.amount.toDouble())
                .e(paymentParams.userToken)
                .c(),
            this,
            this
        )
    }

    override fun onHashGenerated(hashes: HashMap<String, String>?) {
        // Hashes go to the stored callback only when the one for "get_all_offer_details" is
        // non-empty.
        if (!hashes?.get(command).isNullOrEmpty()) {
            hashCallback?.a(hashes)
        }
    }

    override fun getCommand(): String = "get_all_offer_details"
}
