package com.payu.threeDS2.config

/** The transaction and merchant that the 3DS events are logged for. */
object SdkConfig {
    @JvmField
    var transactionId: String? = null
    @JvmField
    var merchantKey: String? = null
}
