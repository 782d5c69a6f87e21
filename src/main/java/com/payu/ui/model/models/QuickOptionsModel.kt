package com.payu.ui.model.models

import com.payu.base.models.PaymentMode

/**
 * The global vault's answer: the saved (quick) modes and the modes recommended for this payment.
 */
class QuickOptionsModel {
    var quickOptionsList: ArrayList<PaymentMode>? = null
    var recommendedOptionsList: ArrayList<PaymentMode>? = null
    var shouldAuthenticate: Boolean = false
}
