/*
 * Builds analytics senders of the requested type, at most one per combination of configuration key
 * and sender type. Each sender gets the stored configuration and an endpoint chosen by its type
 * and, for two of the types, by the production flag. The result is cached in a map, so a later
 * request for the same combination returns null instead of a second instance.
 */
package com.payu.payuanalytics.analytics.factory

import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsSender
import com.payu.payuanalytics.analytics.model.CleverTapSender
import com.payu.payuanalytics.analytics.model.PayuAnalyticsSender
import com.payu.payuanalytics.analytics.model.PayuDeviceAnalyticsSender
import com.payu.payuanalytics.analytics.model.SenderType

class SenderFactory {
    private val context: Any?
    private var config: AnalyticsConfig = AnalyticsConfig()
    /**
     * Maps each combined key to the sender built for it. Entries are only ever added, so each
     * combination is handed out once per factory.
     */
    private val senders = HashMap<String, AnalyticsSender>()

    constructor(context: Any?) {
        this.context = context
    }

    constructor(context: Any?, config: AnalyticsConfig) {
        this.context = context
        this.config = config
    }

    // Creates a sender only once per key; returns null when it was already created or can't be created.
    fun createSender(type: SenderType): AnalyticsSender? {
        // The key joins config.key with the type's string form, so the same type under another
        // config key gets a separate entry.
        val key = config.key + type
        if (senders[key] == null) {
            when (type) {
                SenderType.PAYU_ANALYTICS -> {
                    val sender: AnalyticsSender = if (config.isProduction) {
                        PayuAnalyticsSender("https://info.analytics.example/merchant/MobileAnalytics", config)
                    } else {
                        PayuAnalyticsSender("https://mobiletest.analytics.example/merchant/MobileAnalytics", config)
                    }
                    senders[key] = sender
                    return sender
                }
                SenderType.CLEVERTAP -> {
                    // A CleverTap sender needs both the account id and the token. If either is
                    // null or empty nothing is cached, so a later call with a filled-in config
                    // tries again.
                    if (config.cleverTapAccountId.isNullOrEmpty() || config.cleverTapToken.isNullOrEmpty()) return null
                    val sender = CleverTapSender("https://in.api.clevertap.com/1/upload", config)
                    senders[key] = sender
                    return sender
                }
                SenderType.PAYU_DEVICE_ANALYTICS -> {
                    val sender: AnalyticsSender = if (config.isProduction) {
                        PayuDeviceAnalyticsSender("https://info.analytics.example/merchant/MobileAnalytics", config)
                    } else {
                        PayuDeviceAnalyticsSender("https://info.analytics.example/merchant/MobileAnalytics", config)
                    }
                    senders[key] = sender
                    return sender
                }
                else -> {}
            }
        }
        // Reached when the key is already cached or the type matches none of the branches.
        return null
    }
}
