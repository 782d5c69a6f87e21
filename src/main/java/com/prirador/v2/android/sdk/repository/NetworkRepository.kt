/*
 * Sends events to the events API on the SDK's coroutine scope without blocking and without
 * returning a result. Each submit launches a coroutine that builds a query map, calls pushEvent
 * and parses the response inside callSafelyJson. Thrown errors therefore become an
 * ApiResult.Failure, which is then dropped. Both methods share the single apiClient.
 */
package com.prirador.v2.android.sdk.repository

import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.network.api.EventsApiClient
import com.prirador.v2.android.sdk.utils.ResponseParser
import com.prirador.v2.android.sdk.utils.ResponseUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

object NetworkRepository: BaseRepository() {

    private val apiClient = EventsApiClient()

    /**
     * Returns at once; the request runs later and its outcome is not passed back to the caller.
     */
    fun submitData(
        event: String,
        data: JSONObject,
        token: String?,
        musid: String?
    ) {
        PriradorServiceImpl.scope().launch {
            callSafelyJson {
                // Build event name and params
                val eventParams: MutableMap<Any?, Any?> = ResponseUtils.instance.buildEventParams(event, data)

                // Add authentication fields based on context
                when {
                    // A non-blank token argument wins over the payload token. If both are blank, no
                    // token key is sent.
                    !token.isNullOrBlank() -> {
                        // Use the given token
                        eventParams["token"] = token
                    }
                    // optString gives an empty string for a missing key, so this branch runs only
                    // when the payload holds a non-blank token.
                    !data.optString("token").isNullOrBlank() -> {
                        // Fall back to the 'token' in the payload
                        eventParams["token"] = data.optString("token")
                    }
                }
                if (!musid.isNullOrBlank()) {
                    eventParams["musid"] = musid
                }
                val api = apiClient.events
                val finalMap = ResponseUtils.instance.copyMap(eventParams)
                @Suppress("UNCHECKED_CAST")
                val response = api.pushEvent(
                    queryMap = finalMap as Map<String, String>
                )
                ResponseParser.parseResponse(response)
            }
        }
    }

    /**
     * A null map is sent as an empty query map, so the request then carries no parameters.
     */
    fun submitMap(map: Map<*, *>?){
        PriradorServiceImpl.scope().launch {
            callSafelyJson {
                @Suppress("UNCHECKED_CAST")
                val response = apiClient.events.pushEvent(
                    queryMap = map.orEmpty() as Map<String, String>
                )
                ResponseParser.parseResponse(response)            }
        }
    }
}
