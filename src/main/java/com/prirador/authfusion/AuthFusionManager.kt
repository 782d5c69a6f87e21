/*
 * Base class that holds a debug-logging switch and an event callback. Log messages are built by
 * lambdas that only run while isDebugLogging is true, and pushEvent forwards events to the
 * callback if one is set.
 */
package com.prirador.authfusion

import org.json.JSONObject

abstract class AuthFusionManager {
    var isDebugLogging = false
    var onEventReceivedCallback: ((eventName: String, data: JSONObject) -> Unit)? = null

    fun log(callback: () -> String) {
        if (isDebugLogging) {
            android.util.Log.d("PriradorFusion", callback())
        }
    }

    /**
     * A null message falls back to a fixed text, and the throwable is attached only when one is
     * present.
     */
    fun logException(callback: () -> Pair<String?, Throwable?>) {
        if (isDebugLogging) {
            val result = callback()
            val message = result.first ?: "Auth Fusion Debug Log"
            if (result.second != null) {
                android.util.Log.d("PriradorFusion", message, result.second)
            } else {
                android.util.Log.d("PriradorFusion", message)
            }
        }
    }

    fun pushEvent(eventName: String, eventParams: JSONObject = JSONObject()) {
        onEventReceivedCallback?.invoke(eventName, eventParams)
    }

}
