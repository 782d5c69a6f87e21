package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption
import com.payu.india.Model.PaymentProductDetails

/**
 * What the checkout details give the card and EMI flows: the card types with their charges, the
 * net banking banks with their state, and the EMI groups.
 */
object PaymentDataHolder {
    var paymentDetails: ArrayList<PaymentProductDetails>? = null
    var netBankingDetails: ArrayList<PaymentProductDetails>? = null
    var emiList: ArrayList<PaymentOption>? = null
}
