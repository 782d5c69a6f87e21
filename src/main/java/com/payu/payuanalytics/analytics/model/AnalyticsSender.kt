package com.payu.payuanalytics.analytics.model

import com.payu.payuanalytics.analytics.manager.EventBuffer

/**
 * A sender posts its events to url. log hands an event (a JSON object string) to the sender's
 * EventBuffer, which stores it and, flushDelay ms later, has AnalyticsUploader post the stored
 * events as one batch on a Dispatchers.IO coroutine.
 */
abstract class AnalyticsSender(
    val url: String,
    val analyticsConfig: AnalyticsConfig,
    val fileName: String
) {
    val flushDelay: Long = 1000L

    internal val eventBuffer: EventBuffer by lazy { EventBuffer(this) }

    internal abstract val contentType: String

    /** The request body that carries a batch, events being a JSON array string. */
    internal abstract fun requestBody(events: String): String

    internal open fun requestHeaders(): Map<String, String> = emptyMap()

    fun log(event: String) {
        eventBuffer.recordEvent(event)
    }
}
