package com.payu.checkoutpro.factory

import com.payu.base.models.PayUPaymentParams

/**
 * The signing string of a signed gateway call (offers, offer validation, quick pay) for the
 * payment params it was made for; the layer asks the merchant to sign it.
 */
class SigningFactory(val paymentParams: PayUPaymentParams) {
    var signingString: String? = null
}

/** The quick-pay requests' name for [SigningFactory]. */
typealias SigningStringGenerator = SigningFactory
