/*
 * Picks the payment state for net banking from a list of enforce entries, each a map of string
 * attributes.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.CheckoutDataHolder
import java.util.ArrayList
import java.util.HashMap

class NetBankingEnforcedState(@JvmField var enforceList: ArrayList<HashMap<String, String>>) : PaymentStatusBase() {

    /**
     * Returns the default state if no entry has payment_type NB. Otherwise it returns BankDetails
     * if some NB entry's enforce_ibiboCode ends with ENCC while ENCC is enabled, and null if not.
     * For example, one NB entry with code XENCC and enccEnabled false gives null.
     */
    override fun getPaymentState(): PaymentState? {
        var enforce = false
        var state: PaymentState? = null
        for (enforceAttr in enforceList) {
            if (enforceAttr["payment_type"] == PaymentType.NB.name) {
                enforce = true
                if (enforceAttr["enforce_ibiboCode"]?.endsWith("ENCC") == true && CheckoutDataHolder.enccEnabled) {
                    state = PaymentState.BankDetails
                }
            }
        }
        return if (!enforce) PaymentStateHelper.getDefaultState() else state
    }
}
