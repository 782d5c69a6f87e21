package com.payu.checkoutpro.models

import com.payu.checkoutpro.utils.ParserUtils
import com.payu.india.Model.PayuConfig
import com.payu.paymentparamhelper.PaymentParams

/**
 * Abstract base class representing a common structure for web/API requests
 * within the PayU CheckoutPro SDK.
 *
 * Each request holds:
 * - [paymentParams]: contains transaction-related and merchant-specific data.
 * - [listener]: callback used to communicate the result or error.
 * - [payuConfig]: the [PayuConfig] request configuration.
 *
 * This base class is extended by more specific request types like [HashCallbackRequest],
 * [EligibilityRequest], etc.
 */
abstract class BaseRequest(
    protected val paymentParams: PaymentParams,
    open val listener: Any?,
) {
    // Environment is 0 in production mode, 2 otherwise
    protected val payuConfig = PayuConfig().apply {
        // This runs once, when the request is constructed, so later changes to
        // ParserUtils.isProduction do not affect requests that already exist.
        if (ParserUtils.isProduction) {
            setEnvironment(0)
        } else {
            setEnvironment(2)
        }
    }
}
