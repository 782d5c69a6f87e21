package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.paymentparamhelper.PaymentParams

/**
 * Represents a request that requires hash generation before execution.
 *
 * This abstract class extends [BaseRequest] and implements [HashGenerationListener].
 *
 * Subclasses must provide the actual API command and implement the hash-based execution logic.
 *
 * @property paymentParams Core payment parameters needed to build requests.
 * @property listener Callback to notify consumers of success, failure, or response.
 */
abstract class HashCallbackRequest(
    paymentParams: PaymentParams,
    listener: Any?
) : BaseRequest(paymentParams, listener), HashGenerationListener {

    /**
     * Returns the command string associated with the request.
     *
     * Example: `"verify_payment"`
     */
    abstract fun getCommand(): String

    /**
     * Executes the request using the generated hash.
     *
     * @param hash The generated hash string for the request.
     */
    abstract fun execute(hash: String?)

    /** Puts the post-service form of the command (key, command, var1, hash) into the request; false when it cannot be built. */
    protected fun setPostServiceData(var1: String, hash: String?): Boolean {
        val postData = MerchantWebService()
        postData.key = paymentParams.key
        postData.command = getCommand()
        postData.var1 = var1
        postData.hash = hash
        val postParams = MerchantWebServicePostParams(postData).getMerchantWebServicePostParams()
        if (postParams.getCode() != 0) return false
        payuConfig.setPostData(postParams.getResult())
        return true
    }
}
