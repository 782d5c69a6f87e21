package com.payu.payuanalytics.analytics.network

import android.util.Log
import com.payu.payuanalytics.analytics.model.AnalyticsSender
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts one batch of events (a JSON array string) to the sender's URL, then lets the sender's
 * EventBuffer go on: after a delivered batch that came from the buffer file (enabled) the file is
 * cleared, otherwise the buffer lock is released.
 */
class AnalyticsUploader(
    private val sender: AnalyticsSender,
    private val events: String,
    private val enabled: Boolean
) {
    fun upload() {
        var delivered = false
        try {
            val connection = URL(sender.url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.setRequestProperty("Content-Type", sender.contentType)
            for ((name, value) in sender.requestHeaders()) {
                connection.setRequestProperty(name, value)
            }
            connection.outputStream.use { it.write(sender.requestBody(events).toByteArray()) }
            val code = connection.responseCode
            delivered = code in 200..299
            val answer = (if (delivered) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            Log.d("AnalyticsUploader", "${sender.url} answered $code $answer")
            connection.disconnect()
        } catch (e: IOException) {
            Log.d("AnalyticsUploader", "" + e.message)
        }
        if (delivered && enabled) {
            sender.eventBuffer.clearBufferFile(sender.analyticsConfig.key)
        } else {
            sender.eventBuffer.onFlush()
        }
    }
}
