package com.payu.checkoutpro.utils

import com.payu.checkoutpro.factory.SigningFactory

/**
 * Holds the signing string of the signed call in flight; PaymentUtils and CheckoutProUtils name
 * the same holder.
 */
object SigningStringHolder {
    var signingGenerator: SigningFactory? = null
}
