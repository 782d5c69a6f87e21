/*
 * Names the three senders: PayU events, CleverTap and PayU device analytics.
 */
package com.payu.payuanalytics.analytics.model

enum class SenderType {
    PAYU_ANALYTICS,
    CLEVERTAP,
    PAYU_DEVICE_ANALYTICS
}
