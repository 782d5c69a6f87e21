package com.payu.checkoutpro.models

import com.payu.paymentparamhelper.c

/**
 * A base class that represents a request that can be executed directly.
 *
 * Unlike [BaseRequest], [ExecutableRequest] includes a payload and an abstract [execute] method.
 *
 * @property payload The request data/body.
 * @property paymentParams The [c] object containing payment parameters.
 * @property listener Optional listener to observe request completion or errors.
 */
internal abstract class ExecutableRequest(
    val payload: Any,
    paymentParams: c,
    listener: Any?
) : BaseRequest(paymentParams, listener) {

    /**
     * Executes the request.
     * To be implemented by subclasses.
     */
    abstract fun execute()
}
