package com.payu.payuanalytics.analytics.model

import java.net.URLEncoder

/**
 * PayU's event analytics: each batch is posted as the form command=EventAnalytics&data=<events>.
 */
class PayuAnalyticsSender(url: String, config: AnalyticsConfig) :
    AnalyticsSender(url, config, "payu_analytics_events") {

    override val contentType = "application/x-www-form-urlencoded"

    override fun requestBody(events: String): String =
        "command=EventAnalytics&data=" + URLEncoder.encode(events, "UTF-8")
}
