package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType

/**
 * The global vault's saved modes, and the options by type and bank code (the same map as
 * [PaymentOptionsStore]).
 */
object SavedOptionsStore {
    var savedModes: ArrayList<PaymentMode>? = null
    val savedOptionsMap: HashMap<PaymentType, HashMap<String, PaymentOption>>
        get() = PaymentOptionsStore.paymentOptionsMap
}
