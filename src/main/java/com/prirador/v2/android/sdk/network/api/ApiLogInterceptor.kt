/*
 * Reports API calls through NetworkRepository.submitData. intercept times the rest of the chain
 * and passes the result to logResponse, which builds a JSON event with path, method, status,
 * request id, LongClawManager.asId and latency in milliseconds. logFailure reports calls that
 * threw instead. Successful responses on status polling paths are skipped, so repeated polls add
 * no events.
 */
package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.repository.NetworkRepository
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class ApiLogInterceptor : Interceptor {

    private fun logFailure(request: Request, e: Exception) {
        val json = JSONObject()
        json.put("which_api", request.url.encodedPath)
        json.put("method", request.method)
        json.put(
            "api_exception", e.message ?: "no message in api exception"
        )
        json.put("token", LongClawManager.asId)
        NetworkRepository.submitData("native_api_response_error", json, null, null)
    }

    @Throws(IOException::class)
    private fun logResponse(request: Request, originalResponse: Response, timeSpent: Long): Response {
        var response = originalResponse

        val responsePath = request.url.encodedPath
        // This is a prefix match against TransactionApi.statusPaths, so
        // "/v3/lp/user/transaction/status/abc" counts as a polling path whatever state follows.
        val doResponseFilter =
            TransactionApi.statusPaths
                .any { path ->
                    responsePath.startsWith(path)
                }

        // Successful status polling responses are not logged
        if (!doResponseFilter || !originalResponse.isSuccessful) {
            val requestId = originalResponse.header("x-request-id")

            val json = JSONObject()
            val responseCode = originalResponse.code
            json.put("which_api", request.url.encodedPath)
            json.put("method", request.method)
            json.put("status_code", responseCode)
            requestId?.let {
                json.put("x-request-id", it)
            }
            json.put("token", LongClawManager.asId)
            json.put("latency", timeSpent)

            val event: String

            // Only non-polling paths reach here with a 2xx code. Any other code, such as 404 on a
            // polling path, takes the error branch and logs the body.
            if (responseCode in 200..299) {
                event = "native_api_response_success"
            } else {
                // Reading the body consumes its stream, which is why the response is rebuilt. With
                // no body, the original response is returned and no event is sent.
                val body = originalResponse.body ?: return originalResponse
                val responseBodyString = body.string() ?: return originalResponse
                // The body was consumed above, so the response gets a fresh copy of it
                val newResponseBody = responseBodyString.toResponseBody(body.contentType())
                response = originalResponse.newBuilder().body(newResponseBody).build()
                json.put("api_response", responseBodyString)
                event = "native_api_response_error"
            }
            NetworkRepository.submitData(event, json, requestId, null)
        }

        return response
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val start = System.currentTimeMillis()
            val response = chain.proceed(chain.request())
            val end = System.currentTimeMillis()
            return logResponse(chain.request(), response, end - start)
        } catch (e: Exception) {
            logFailure(chain.request(), e)
            throw e
        }
    }

}
