package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState

/**
 * The state a payment is enforced into, or null for none.
 */
abstract class PaymentStatusBase {
    abstract fun getPaymentState(): PaymentState?
}
