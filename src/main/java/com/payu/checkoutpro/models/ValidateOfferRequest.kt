package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.ValidateofferDetail
import com.payu.base.models.ValidateofferDiscount
import com.payu.checkoutpro.factory.SigningFactory
import com.payu.checkoutpro.utils.CheckoutProUtils
import com.payu.india.Interfaces.SignatureCallback
import com.payu.india.Interfaces.SigningListener
import com.payu.india.Interfaces.OfferValidateListener
import com.payu.india.Model.PaymentDetail
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.UserDetail
import com.payu.india.Model.OfferValidateRequest
import com.payu.paymentparamhelper.PaymentParams

/**
 * Request class responsible for validating a PayU offer.
 * Implements [OfferValidateListener] to handle the async response from the PayU SDK.
 *
 * @param paymentParams [PaymentParams] holding merchant-specific credentials and configuration.
 * @param offerParams [PayUPaymentParams] containing transaction and user details.
 * @param listener [OnValidateOfferListener] to handle offer validation results.
 */
internal class ValidateOfferRequest(paymentParams: PaymentParams, offerParams: PayUPaymentParams, listener: Any) :
    ParamsRequest(offerParams, paymentParams, listener), OfferValidateListener, SigningListener {

    /**
     * The cast runs at construction, so a listener of any other type throws ClassCastException
     * before execute is ever called.
     */
    private val validateOfferListener = listener as OnValidateOfferListener
    private val offerParams: PayUPaymentParams = offerParams
    private var hashCallback: SignatureCallback? = null


    /**
     * The listener receives null only when the validation result is null. A result without its offer detail is passed on
     * with a null detail.
     */
    override fun onValidateOfferResponse(payuResponse: PayuResponse?) {
        if (payuResponse?.offerValidationResult != null) {
            val discount = ValidateofferDiscount(
                payuResponse.offerValidationResult.offerDiscount?.discount,
                payuResponse.offerValidationResult.offerDiscount?.discountedAmount,
                payuResponse.offerValidationResult.offerDiscount?.discountType,
                payuResponse.offerValidationResult.offerDiscount?.offerKey,
                payuResponse.offerValidationResult.offerDiscount?.offerType
            )

            val detail = payuResponse.offerValidationResult.offerDetail?.run {
                ValidateofferDetail(
                    offerKey, offerType,
                    title, description,
                    validFrom, validTo,
                    tnc, tncLink,
                    discountType, offerPercentage,
                    maxDiscountPerTxn, maxTxnAmount,
                    minTxnAmount, status,
                    isNce, isDisallowTransactionInvalidOffer
                )
            }

            val validateOfferInfo = ValidateOfferInfo(
                payuResponse.offerValidationResult?.amount,
                payuResponse.offerValidationResult?.category,
                payuResponse.offerValidationResult?.isValid,
                payuResponse.offerValidationResult?.failureReason,
                discount,
                detail
            )

            validateOfferListener.onValidateOfferResponse(validateOfferInfo)
        } else {
            validateOfferListener.onValidateOfferResponse(null)
        }
    }

    override fun onHashGenerated(hash: HashMap<String, String>) {
        // A missing or empty validate_offer_details hash leaves hashCallback uncalled. It is also
        // a no-op until generateSignature() has stored a callback.
        if (!TextUtils.isEmpty(hash["validate_offer_details"])) {
            hashCallback?.onSignatureGenerated(hash)
        }
    }

    override fun getCommand() = "validate_offer_details"

    override fun generateSignature(hashMap: HashMap<String, String>, listener: SignatureCallback?) {
        // Kept for onHashGenerated, which forwards the hash map to this callback.
        hashCallback = listener
        val signingString = hashMap["signing_string"]
        if (signingString != null) {
            // This replaces the shared CheckoutProUtils.signingFactory, so every later reader of
            // it sees this request's offer params, not only this request.
            CheckoutProUtils.signingFactory = SigningFactory(offerParams).apply {
                this.signingString = signingString
            }
        }
    }

    /**
     * Executes the offer validation by preparing card and user info
     * and launching the PayU task.
     */
    override fun execute() {
        val cardInfo = PaymentDetail.Builder()
            .setCategory(paymentParams.category)
            .setPaymentCode(paymentParams.paymentCode)
            .setVpa(paymentParams.vpa)
            .setCardNumber(paymentParams.cardNumber)
            .setCardToken(paymentParams.cardToken)
            .setCardTokenType(paymentParams.cardTokenType)
            .build()

        val userInfo = UserDetail.Builder()
            .setEmail(paymentParams.email)
            .setPhone(paymentParams.phone)
            .setUserToken(paymentParams.userToken)
            .build()

        val offerRequest = OfferValidateRequest.Builder()
            .setAmount(paymentParams.amount)
            .setOfferKey(paymentParams.offerKey)
            .setPaymentDetail(cardInfo)
            .setUserDetail(userInfo)
            .build()

        // This request is passed for both listener arguments, since it implements both OfferValidateListener and SigningListener.
        com.payu.india.Tasks.TaskLauncher(paymentParams.key, payuConfig)
            .validateOffer(offerRequest, this, this)
    }
}
