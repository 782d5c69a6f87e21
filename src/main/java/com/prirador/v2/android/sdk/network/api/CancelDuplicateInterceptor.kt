/*
 * Lets the newest call per full request URL win. When a request starts, any earlier call
 * registered for the same URL is cancelled and replaced. The earlier call then ends with
 * RequestCancelledException, whether cancellation interrupts it or its response arrives after it
 * was superseded.
 */
package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.utils.PriradorLogger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

internal class CancelDuplicateInterceptor : Interceptor {
    private val inFlightCalls = ConcurrentHashMap<String, Call>()

    private fun cancelExisting(endpoint: String) {
        inFlightCalls[endpoint]?.let { activeCall ->
            activeCall.cancel()
            PriradorLogger.instance.debug("Cancelling request for endpoint: $endpoint")
            inFlightCalls.remove(endpoint, activeCall)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The key is the URL as it reaches this interceptor, before RequestParamsInterceptor
        // appends its parameters in the main client of ApiClients.
        val endpoint = request.url.toString()
        cancelExisting(endpoint)
        val call = chain.call()
        inFlightCalls[endpoint] = call

        try {
            val response = chain.proceed(request)
            // If a newer call for the same endpoint replaced this one, discard the response
            if (inFlightCalls[endpoint] != call) {
                response.close()
                throw RequestCancelledException()
            }
            return response
        } catch (e: IOException) {
            // Turns the IOException caused by cancelExisting into RequestCancelledException; other
            // I/O failures are rethrown as they are.
            if (call.isCanceled()) {
                throw RequestCancelledException()
            }
            throw e
        } finally {
            // Only remove if this is still the active call
            inFlightCalls.remove(endpoint, call)
        }
    }
}
