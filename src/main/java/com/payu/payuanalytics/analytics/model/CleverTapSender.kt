package com.payu.payuanalytics.analytics.model

/**
 * CleverTap's upload API: each batch is posted as {"d": [events]} with the account id and token
 * (passcode) headers. An event holds identity, type "event", evtName and evtData.
 */
class CleverTapSender(url: String, config: AnalyticsConfig) :
    AnalyticsSender(url, config, "clevertap_events") {

    override val contentType = "application/json; charset=utf-8"

    override fun requestBody(events: String): String = "{\"d\":$events}"

    override fun requestHeaders(): Map<String, String> = mapOf(
        "X-CleverTap-Account-Id" to analyticsConfig.cleverTapAccountId.orEmpty(),
        "X-CleverTap-Passcode" to analyticsConfig.cleverTapToken.orEmpty()
    )
}
