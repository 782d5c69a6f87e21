/*
 * Carries an API error's message, HTTP status code and optional JSON body, and renders them as a
 * JSON object or as multi-line text.
 */
package com.prirador.v2.android.sdk.utils

import org.json.JSONObject

internal class ApiResponseException(
    message: String,
    private val statusCode: Int = 0,
    private val response: JSONObject? = null
) : Throwable(message) {
    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("message", message)
        jsonObject.put("statusCode", statusCode)
        // With a null response, org.json's put drops the "response" key, so only message and
        // statusCode remain.
        jsonObject.put("response", response)
        return jsonObject
    }

    override fun toString(): String {
        return buildString {
            append("message: $message")
            append("\nstatusCode: $statusCode")
            if (response != null) {
                append("\n$response")
            }
        }
    }
}
