package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState

/**
 * The state a payment starts in when nothing enforces another.
 */
object PaymentStateHelper {
    fun getDefaultState(): PaymentState? = PaymentState.Default
}
