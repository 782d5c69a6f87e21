package com.payu.payuanalytics.analytics.model

import java.net.URLEncoder

/**
 * PayU's device analytics: each batch of device details is posted as the form
 * command=DeviceAnalytics&data=<events>.
 */
class PayuDeviceAnalyticsSender(url: String, config: AnalyticsConfig) :
    AnalyticsSender(url, config, "payu_device_analytics_events") {

    override val contentType = "application/x-www-form-urlencoded"

    override fun requestBody(events: String): String =
        "command=DeviceAnalytics&data=" + URLEncoder.encode(events, "UTF-8")
}
