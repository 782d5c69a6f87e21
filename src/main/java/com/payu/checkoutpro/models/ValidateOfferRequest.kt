package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.ValidateofferDetail
import com.payu.base.models.ValidateofferDiscount
import com.payu.checkoutpro.factory.SigningFactory
import com.payu.checkoutpro.utils.CheckoutProUtils
import com.payu.india.Interfaces.k
import com.payu.india.Interfaces.l
import com.payu.india.Interfaces.n
import com.payu.india.Model.b0
import com.payu.india.Model.i0
import com.payu.india.Model.s0
import com.payu.india.Model.w0
import com.payu.paymentparamhelper.c

/**
 * Request class responsible for validating a PayU offer.
 * Implements [n] to handle the async response from the PayU SDK.
 *
 * @param paymentParams [c] holding merchant-specific credentials and configuration.
 * @param offerParams [PayUPaymentParams] containing transaction and user details.
 * @param listener [OnValidateOfferListener] to handle offer validation results.
 */
internal class ValidateOfferRequest(paymentParams: c, offerParams: PayUPaymentParams, listener: Any) :
    ParamsRequest(offerParams, paymentParams, listener), n, l {

    /**
     * The cast runs at construction, so a listener of any other type throws ClassCastException
     * before execute is ever called.
     */
    private val validateOfferListener = listener as OnValidateOfferListener
    private val offerParams: PayUPaymentParams = offerParams
    private var hashCallback: k? = null


    /**
     * The listener receives null only when M() is null. If M() is present but e() yields null, no
     * callback is made at all.
     */
    override fun e(payuResponse: i0?) {
        if (payuResponse?.M() != null) {
            val discount = ValidateofferDiscount(
                payuResponse.M().f()?.g(),
                payuResponse.M().f()?.h(),
                payuResponse.M().f()?.a(),
                payuResponse.M().f()?.c(),
                payuResponse.M().f()?.b()
            )

            val detail = payuResponse.M().e()?.run {
                ValidateofferDetail(
                    g(), h(),
                    j(), description,
                    m(), n(),
                    k(), l(),
                    K(), N(),
                    M(), e(),
                    d(), O(),
                    L(), J()
                )
            }

            if (detail != null) {
                val validateOfferInfo = ValidateOfferInfo(
                    payuResponse.M()?.c(),
                    payuResponse.M()?.a(),
                    payuResponse.M()?.d(),
                    payuResponse.M()?.b(),
                    discount,
                    detail
                )

                validateOfferListener.onValidateOfferResponse(validateOfferInfo)
            }
        } else {
            validateOfferListener.onValidateOfferResponse(null)
        }
    }

    override fun onHashGenerated(hash: HashMap<String, String>) {
        // A missing or empty validate_offer_details hash leaves hashCallback uncalled. It is also
        // a no-op until c() has stored a callback.
        if (!TextUtils.isEmpty(hash["validate_offer_details"])) {
            hashCallback?.a(hash)
        }
    }

    override fun getCommand() = "validate_offer_details"

    override fun c(hashMap: HashMap<String, String>, listener: k?) {
        // Kept for onHashGenerated, which forwards the hash map to this callback.
        hashCallback = listener
        val signStringHashMap = hashMap["signing_string"]
        if (signStringHashMap != null) {
            // This replaces the shared CheckoutProUtils.signingFactory, so every later reader of
            // it sees this request's offer params, not only this request.
            CheckoutProUtils.signingFactory = SigningFactory(offerParams).apply {
                signingString = signStringHashMap
            }
        }
    }

    /**
     * Executes the offer validation by preparing card and user info
     * and launching the PayU task.
     */
    override fun execute() {
        val cardInfo = b0.b()
            .m(paymentParams.category)
            .n(paymentParams.paymentCode)
            .o(paymentParams.vpa)
            .j(paymentParams.cardNumber)
            .k(paymentParams.cardToken)
            .l(paymentParams.cardTokenType)
            .i()

        val userInfo = s0.b()
            .e(paymentParams.email)
            .f(paymentParams.phone)
            .g(paymentParams.userToken)
            .d()

        val offerRequest = w0.b()
            .f(paymentParams.amount)
            .g(paymentParams.offerKey)
            .h(cardInfo)
            .i(userInfo)
            .e()

        // This request is passed for both listener arguments, since it implements both n and l.
        com.payu.india.Tasks.w(paymentParams.key, paymentModel)
            .l(offerRequest, this, this)
    }
}
