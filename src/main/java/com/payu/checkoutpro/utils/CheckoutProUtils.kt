package com.payu.checkoutpro.utils

import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.factory.SigningFactory

/**
 * EMI helpers, and the offer validation's name for the signing holder.
 */
object CheckoutProUtils {

    var signingFactory: SigningFactory?
        get() = SigningStringHolder.signingGenerator
        set(value) {
            SigningStringHolder.signingGenerator = value
        }

    /** The EMI options of a group (its banks or tenures), or the option itself when it has none. */
    fun getEmiOptions(emiOption: EMIOption): ArrayList<PaymentOption>? =
        if (emiOption.optionList.isNullOrEmpty()) arrayListOf(emiOption) else emiOption.optionList
}
