package com.payu.payuanalytics.analytics.model

/**
 * What a SenderFactory builds its senders from: key names the senders' stored buffers,
 * isProduction picks the PayU analytics endpoint, and the CleverTap sender needs the account id
 * and token.
 */
class AnalyticsConfig {
    var key: String = ""
    var isProduction: Boolean = true
    var cleverTapAccountId: String? = null
    var cleverTapToken: String? = null
}
