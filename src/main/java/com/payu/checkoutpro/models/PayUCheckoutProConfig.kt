package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig

/**
 * Configuration class for PayU CheckoutPro SDK.
 *
 * Extends [BaseConfig] and provides additional customization options specific to CheckoutPro.
 */
class PayUCheckoutProConfig : BaseConfig() {

    /** Flag to automatically select the OTP. Default is `false`. */
    var autoSelectOtp: Boolean = false

    /** Flag to enable auto-approval. Default is `false`. */
    var autoApprove: Boolean = false

    /** SurePay count. Default is `0`. */
    var surePayCount: Int = 0

    /** Flag to enable the SSL dialog. Default is `false`. */
    var enableSslDialog: Boolean = false

    /** Flag to control the visibility of the CB toolbar. Default is `true`. */
    var showCbToolbar: Boolean = true

    /** Flag to indicate whether the merchant has SMS permission. Default is `true`. */
    var merchantSmsPermission: Boolean = true

    /** Flag to control whether an exit confirmation is shown on the payment screen. Default is `true`. */
    var showExitConfirmationOnPaymentScreen: Boolean = true

    /** Merchant response timeout (default 10000). */
    var merchantResponseTimeout: Int = 10000

    /** Waiting time (default 30000). */
    var waitingTime: Int = 30000

    /** Payment types and bank codes the merchant enforces ("payment_type", "enforce_ibiboCode"). */
    var enforcePaymentList: ArrayList<HashMap<String, String>>? = null

}
