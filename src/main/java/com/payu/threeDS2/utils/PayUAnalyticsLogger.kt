/*
 * Logs PayU analytics events as JSON through one PayuAnalyticsSender, which is created on first
 * use and kept in shared object fields. Each call records the local time, the outermost com.payu
 * caller on the stack, the SDK and transaction identifiers from SdkConfig, and a device string
 * ending in free RAM as a percentage. The event name and message are added last.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.payu.payuanalytics.analytics.factory.SenderFactory
import com.payu.payuanalytics.analytics.model.PayuAnalyticsSender
import com.payu.payuanalytics.analytics.model.SenderType
import com.payu.threeDS2.config.SdkConfig
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

object PayUAnalyticsLogger {
    @JvmField
    var analyticsTracker: PayuAnalyticsSender? = null

    @JvmField
    var currentActivity: Activity? = null

    fun logEvent(activity: Activity, eventName: String, message: String) {

        if (analyticsTracker == null) {
            // currentActivity is captured only when the sender is first created.
            // application_version therefore keeps the first activity's package name, even when
            // later calls pass other activities.
            currentActivity = activity
            analyticsTracker =
                SenderFactory(activity).createSender(SenderType.PAYU_ANALYTICS)
                        as PayuAnalyticsSender
        }
        val eventPayload = JSONObject()
        // The timestamp uses the default locale and time zone.
        eventPayload.put(
            "ts",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        )

        eventPayload.put("sdkIntegration", getCallerClassName())
        eventPayload.put("SDK version", "1.0.3")
        eventPayload.put(
            "application_version", currentActivity?.applicationContext?.packageName
        )
        eventPayload.put("loggingSDK", "com.payu.threeDS2 1.0.3")
        eventPayload.put("txnid", SdkConfig.transactionId)
        eventPayload.put("merchant_key", SdkConfig.merchantKey)

        val memoryManager =
            activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()

        memoryManager.getMemoryInfo(memoryInfo)
        // Integer division by 1,048,576 converts bytes to whole mebibytes.
        val totalRam = memoryInfo.totalMem / 1_048_576L

        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
        val availableMemoryInfo = ActivityManager.MemoryInfo()

        activityManager.getMemoryInfo(availableMemoryInfo)
        val freeRam = availableMemoryInfo.availMem / 1_048_576L
        // Integer arithmetic truncates the result: 1500 MB free of 3800 MB total gives 150000 /
        // 3800 = 39.
        val ramPercentage = 100 * freeRam / totalRam

        eventPayload.put(
            "device_details",
            "${Build.MANUFACTURER}_${Build.MODEL}_${Build.VERSION.SDK_INT}_$ramPercentage%"
        )

        eventPayload.put("event_key", eventName)
        eventPayload.put("event_value", message)

        analyticsTracker?.log(eventPayload.toString())
    }

    // Returns the last "com.payu" class found on the current stack trace.
    fun getCallerClassName(): String? {
        var callerClassName: String? = null
        val element = Thread.currentThread().stackTrace
        for (i in element.indices) {
            // Stack frames run from innermost to outermost, so overwriting on each match leaves
            // the outermost com.payu caller; the result is null if no frame matches.
            if (element[i].className.startsWith("com.payu")) {
                callerClassName = element[i].className
            }
        }
        return callerClassName
    }
}
