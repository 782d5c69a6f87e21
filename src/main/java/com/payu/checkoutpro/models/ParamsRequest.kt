package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

/**
 * Represents an API request that requires parameters and a hash generation step.
 *
 * @property params The parameters required for the request.
 * @param paymentParams The core payment configuration details.
 * @param listener The callback or observer for handling request completion.
 */
abstract class ParamsRequest(
    val params: Any,
    paymentParams: PaymentParams,
    listener: Any?
) : BaseRequest(paymentParams, listener), HashGenerationListener {

    /**
     * Executes the request.
     * This method should be implemented in subclasses to perform the actual operation.
     */
    abstract fun execute()

    /**
     * Returns the command string associated with the request.
     *
     * @return A string representing the command.
     */
    abstract fun getCommand(): String
}
