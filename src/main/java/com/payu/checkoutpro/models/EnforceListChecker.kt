package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

import java.util.ArrayList
import java.util.HashMap

/**
 * Holds maps whose "payment_type" value is compared against the UPI enum name.
 */
class EnforceListChecker(var enforcedList: ArrayList<HashMap<String, String>>) : PaymentStatusBase() {
    // Entries are compared with UPI, but no state is derived from the result
    override fun getPaymentState(): PaymentState? {
        return when {
            enforcedList.any { paymentMethod ->
                paymentMethod["payment_type"] == PaymentType.UPI.name
            } -> {
                null
            }
            else -> null
        }
    }
}
