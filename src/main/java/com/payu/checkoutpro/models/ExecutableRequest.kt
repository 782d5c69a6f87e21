package com.payu.checkoutpro.models

import com.payu.paymentparamhelper.PaymentParams

/**
 * A base class that represents a request that can be executed directly.
 *
 * Unlike [BaseRequest], [ExecutableRequest] includes a payload and an abstract [execute] method.
 *
 * @property payload The request data/body.
 * @property paymentParams The [PaymentParams] object containing payment parameters.
 * @property listener Optional listener to observe request completion or errors.
 */
abstract class ExecutableRequest(
    val payload: Any,
    paymentParams: PaymentParams,
    listener: Any?
) : BaseRequest(paymentParams, listener) {

    /**
     * Executes the request.
     * To be implemented by subclasses.
     */
    abstract fun execute()
}
