/*
 * Declares the base for requests that get hash callbacks and turn a generated hash, found under a
 * hash key, into a fragment.
 */
package com.payu.checkoutpro.models

import androidx.fragment.app.Fragment
import com.payu.base.listeners.HashGenerationListener

abstract class BaseFragmentHashHandler(paymentParams: com.payu.paymentparamhelper.PaymentParams, listener: Any?) :
    BaseRequest(paymentParams, listener), HashGenerationListener {

    abstract fun buildFragment(hash: String?): Fragment?
    abstract fun getHashKey(): String
}
