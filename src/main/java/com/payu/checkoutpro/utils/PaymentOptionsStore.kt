package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType

/**
 * The payment options known to the checkout, by type and bank code: the merchant's (from the
 * checkout details) and the user's saved ones.
 */
object PaymentOptionsStore {
    @JvmField
    val paymentOptionsMap: HashMap<PaymentType, HashMap<String, PaymentOption>> = HashMap()

    fun put(option: PaymentOption) {
        val bankCode = (option.otherParams as? Map<*, *>)?.get("bankCode") as? String ?: return
        paymentOptionsMap.getOrPut(option.paymentType ?: return) { HashMap() }[bankCode] = option
    }
}
