package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.models.ErrorResponse
import com.payu.india.Interfaces.VerifyPaymentListener
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams

/**
 * Represents a request to verify the status of a PayU payment transaction.
 *
 * This request fetches the status of a payment using the `verify_payment` API and delivers
 * the result via [PaymentVerificationListener].
 *
 * @property verificationListener Listener for receiving verification results or error messages.
 */
internal class PaymentVerificationRequest(
    paymentParams: PaymentParams,
    listener: Any?,
) : HashCallbackRequest(paymentParams, listener), VerifyPaymentListener {

    /**
     * The cast runs at construction, so a null listener or one of another type throws here.
     */
    private var verificationListener: PaymentVerificationListener? = listener as PaymentVerificationListener

    init {
        // The dialog is shown here and again in execute. It is hidden only in onVerifyPaymentResponse() or in the
        // post-params error branch.
        verificationListener?.showProgressDialog(true)
    }

    /**
     * Returns the PayU API command to be used for payment verification.
     * This should be used during hash generation.
     */
    override fun getCommand(): String = "verify_payment"

    /**
     * Executes the payment verification API with the generated hash.
     *
     * @param hash The hash generated for the `verify_payment` command.
     */
    override fun execute(hash: String?) {
        verificationListener?.showProgressDialog(true)

        // Build the verify_payment post data
        val postData = com.payu.india.Model.MerchantWebService().apply {
            setKey(paymentParams.key)
            setCommand("verify_payment")
            setVar1(paymentParams.txnId)
            setHash(hash)
        }

        // Generate the post params from the post data
        val payuPostParams = com.payu.india.PostParams.MerchantWebServicePostParams(postData)
        val postParams = payuPostParams.getMerchantWebServicePostParams()

        // On a nonzero code, the result text becomes the error message and no request is sent.
        if (postParams.getCode() == 0) {
            payuConfig.setPostData(postParams.getResult())
            com.payu.india.Tasks.VerifyPaymentTask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse().apply {
                setErrorMessage(postParams.getResult())
            }
            verificationListener?.showProgressDialog(false)
            verificationListener?.onError(errorResponse)
        }
    }

    /**
     * Triggered when the hash is generated.
     * This is called to begin the actual payment verification process.
     *
     * @param hash Map of hash keys and values.
     */
    override fun onHashGenerated(hash: HashMap<String, String>) {
        // A missing or empty hash does nothing, so the progress dialog shown at construction stays
        // visible.
        if (!TextUtils.isEmpty(hash["verify_payment"])) {
            execute(hash["verify_payment"])
        }
    }

    /**
     * Handles the final response from the PayU server after verification.
     *
     * Extracts the transaction details for the transaction id
     * and notifies the result via appropriate callback.
     *
     * @param payuResponse The [PayuResponse] returned from PayU after the verification call.
     */
    override fun onVerifyPaymentResponse(payuResponse: PayuResponse?) {
        verificationListener?.showProgressDialog(false)
        val response = payuResponse?.rawResponse?.toString()

        // An empty or missing response produces no callback, although the dialog has already been
        // hidden.
        if (!response.isNullOrEmpty()) {
            // The details are nested under transaction_details, keyed by this request's txnId.
            val result = payuResponse?.rawResponse
                ?.getJSONObject("transaction_details")
                ?.getJSONObject(paymentParams.txnId)

            val pMerchantResponse = HashMap<String, Any?>()
            val payuTxnDetailObject = com.payu.india.Payu.PayuUtils().getPaymentResponse(result)
            pMerchantResponse["payuResponse"] = payuTxnDetailObject
            // merchantResponse is always null for verification results.
            pMerchantResponse["merchantResponse"] = null

            val status = payuTxnDetailObject?.getString("status")

            // Status is compared case-insensitively. Any other non-null status except "Not Found"
            // is reported as pending with code 5202, and a null status or "Not Found" produces no
            // callback.
            when {
                status != null && status.equals("success", true) -> {
                    verificationListener?.onPaymentVerificationSuccess(pMerchantResponse)
                }
                status != null && status.equals("failure", true) -> {
                    verificationListener?.onPaymentVerificationFailed(pMerchantResponse)
                }
                status != null && !status.equals("Not Found", true) -> {
                    val errorResponse = ErrorResponse().apply {
                        setErrorMessage(status)
                        setErrorCode(5202)
                    }
                    verificationListener?.onPaymentVerificationPending(errorResponse)
                }
            }
        }
    }
}
