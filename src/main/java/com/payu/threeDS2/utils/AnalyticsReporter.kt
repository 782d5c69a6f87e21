/*
 * Sends CleverTap events through one CleverTapSender, which is created on first use and kept in a
 * shared object field. Each call builds a JSON payload whose identity joins the SdkConfig
 * transaction id and merchant key. Its evtData map carries device details, the SDK version and
 * those same identifiers when they are present.
 */
package com.payu.threeDS2.utils

import android.content.Context
import android.os.Build
import com.payu.payuanalytics.analytics.factory.SenderFactory
import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.CleverTapSender
import com.payu.payuanalytics.analytics.model.SenderType
import com.payu.threeDS2.config.SdkConfig
import org.json.JSONObject

object AnalyticsReporter {

    @JvmField
    var analyticsTracker: CleverTapSender? = null

    fun trackEvent(context: Context, action: String, label: String) {
        // The sender is built only on the first call and reused afterwards. The cast throws
        // ClassCastException if the factory returns some other sender type.
        if (analyticsTracker == null) {
            val config = AnalyticsConfig().apply {
                key = "com.payu.threeDS2"
                cleverTapAccountId = "YOUR_CLEVERTAP_ACCOUNT_ID"
                cleverTapToken = "YOUR_CLEVERTAP_TOKEN"
            }
            val tracker = SenderFactory(context, config).createSender(SenderType.CLEVERTAP)
            analyticsTracker = tracker as CleverTapSender
        }
        val eventData = HashMap<String, String>()
        val payload = HashMap<String, Any>()
        val transactionIdentifier = SdkConfig.transactionId
        val merchantIdentifier = SdkConfig.merchantKey
        payload["evtName"] = action
        // A null value is interpolated as the text "null", so with no transaction id and merchant
        // key "k" the identity becomes "nullk".
        payload["identity"] = "$transactionIdentifier$merchantIdentifier"
        payload["type"] = "event"
        // An empty label leaves out the status key entirely; ChallengeResultListener.onAction
        // relies on this by always passing an empty string.
        if (label.isNotEmpty()) {
            payload["status"] = label
        }
        if (merchantIdentifier != null) {
            eventData["Merchant Identifier"] = merchantIdentifier
        }
        eventData["Device"] = "Android"
        eventData["Device name"] = "${Build.MANUFACTURER} ${Build.MODEL}"
        eventData["Device version"] = Build.VERSION.RELEASE
        eventData["SDK version"] = "1.0.3"
        if (transactionIdentifier != null) {
            eventData["Transaction identifier"] = transactionIdentifier
        }
        payload["evtData"] = eventData
        analyticsTracker?.log(JSONObject(payload as Map<*, *>).toString())
    }
}
