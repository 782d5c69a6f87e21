package com.payu.checkoutpro.models

import com.payu.checkoutpro.utils.ParserUtils
import com.payu.india.Model.e0
import com.payu.paymentparamhelper.c

/**
 * Abstract base class representing a common structure for web/API requests
 * within the PayU CheckoutPro SDK.
 *
 * Each request holds:
 * - [paymentParams]: contains transaction-related and merchant-specific data.
 * - [listener]: callback used to communicate the result or error.
 * - [paymentModel]: the [e0] request configuration.
 *
 * This base class is extended by more specific request types like [HashCallbackRequest],
 * [EligibilityRequest], etc.
 */
internal abstract class BaseRequest(
    protected val paymentParams: c,
    val listener: Any?,
) {
    // Environment is 0 in production mode, 2 otherwise
    protected val paymentModel = e0().apply {
        // This runs once, when the request is constructed, so later changes to
        // ParserUtils.isProduction do not affect requests that already exist.
        if (ParserUtils.isProduction) {
            e(0)
        } else {
            e(2)
        }
    }
}
