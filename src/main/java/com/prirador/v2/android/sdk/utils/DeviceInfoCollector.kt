/*
 * Gathers device identifiers into one JSON object from two maps filled once by initialize and a
 * third produced by a deferred task. collectInfo suspends until that task finishes, while toJson
 * returns at once with only what is ready. Maps are written in order, so a later map overwrites an
 * earlier one on a shared key.
 */
package com.prirador.v2.android.sdk.utils

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

internal object DeviceInfoCollector {
    private var deferredInfo: Deferred<Map<String, String>>? = null
    private var contentResolverInfo: Map<String, String> = emptyMap()
    private var mediaDrmInfo: Map<String, String> = emptyMap()

    fun setDeferredInfo(deferred: Deferred<Map<String, String>>) {
        deferredInfo = deferred
    }

    private fun JSONObject.putStringMap(map: Map<String, String>) {
        map.forEach { (key, value) -> put(key, value) }
    }

    suspend fun collectInfo(): JSONObject {
        val jsonResponse = JSONObject()
        jsonResponse.putStringMap(contentResolverInfo)
        jsonResponse.putStringMap(mediaDrmInfo)
        // Before initialize both maps are empty and no task is set, so an empty object comes back.
        val deferred = deferredInfo ?: return jsonResponse
        val data = deferred.await()
        jsonResponse.putStringMap(data)
        return jsonResponse
    }

    fun toJson(): JSONObject {
        val response = JSONObject()
        response.putStringMap(contentResolverInfo)
        response.putStringMap(mediaDrmInfo)
        try {
            deferredInfo?.let { deferred ->
                if (deferred.isCompleted) {
                    response.putStringMap(deferred.getCompleted())
                }
            }
        } catch (_: Exception) {
            // deferred info is left out when it cannot be read
        }
        return response
    }

    suspend fun initialize(context: Context) {
        // A non-empty first map marks the work as done, so repeat calls return at once.
        if (contentResolverInfo.isNotEmpty()) return
        contentResolverInfo = AndroidIdFetcher(context.contentResolver).fetchAndroidId()
        mediaDrmInfo = MediaDrmIdProvider().fetchMediaDrmId()
        // runBlocking returns only after its async child completes, so the deferred is already
        // finished when initialize ends.
        runBlocking {
            setDeferredInfo(
                async {
                    AdvertisingIdFetcher(context).fetchGaid()
                }
            )
        }
    }
}
