/*
 * Turns exceptions thrown by repository calls into failure values, so callers get an error code
 * and a small JSON body instead of an exception. Both methods run the block and rethrow
 * cancellation. They then log the exception, pick a code by exception type and fill errorCode and
 * errorMessage. callSafely wraps the resulting ApiResponseException in Result.failure, while
 * callSafelyJson flattens it to JSON and returns ApiResult.Failure.
 */
package com.prirador.v2.android.sdk.repository

import com.prirador.v2.android.sdk.network.api.RequestCancelledException
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.ApiResponseException
import com.prirador.v2.android.sdk.utils.PriradorLogger
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Holds no state; subclasses inherit the two wrappers and call them from inside coroutines.
 */
abstract class BaseRepository {

    /**
     * Runs block and turns any thrown Exception into Result.failure carrying an
     * ApiResponseException. Throwables that are not Exceptions still propagate.
     */
    suspend fun <T> callSafely(
        block: suspend () -> Result<T>
    ): Result<T> {
        return try {
            block()
        } catch (e: Exception) {
            // On the JVM, Kotlin's coroutine CancellationException is this same class, so a
            // cancelled job still unwinds instead of turning into a failure value.
            if (e is CancellationException) throw e  // let coroutine cancellation propagate

            // Declared without values so that each when branch must assign both exactly once; the
            // code goes into the body as a string.
            val errorCode: Int
            val errorMessage: String?
            val errorBody = JSONObject()
            PriradorLogger.instance.logException(e)
            // Branch order matters: UnknownHostException and SocketTimeoutException are
            // IOException subclasses, so they must come before the IOException branch or they
            // would get 9104.
            when (e) {
                is RequestCancelledException -> {
                    errorCode = 9110
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                is HttpException -> {
                    // Uses the HTTP status, e.g. a 404 response gives statusCode 404 and "404" as
                    // errorCode in the body.
                    errorCode = e.code()
                    errorMessage = e.message()
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                // No internet / DNS failure
                is UnknownHostException -> {
                    errorCode = 9103
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                // Socket timeout
                is SocketTimeoutException -> {
                    errorCode = 9100
                    // Fixed text here, so for a timeout the body says "Request timeout" while the
                    // exception message below still comes from e.message.
                    errorMessage = "Request timeout"
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                // Any other IO error
                is IOException -> {
                    errorCode = 9104
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                // Fallback for unknown errors
                else -> {
                    errorCode = 500
                    // org.json drops a key that is put with a null value, so when e.message is
                    // null the body carries only errorCode.
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
            }

            // The message falls back to "An error occurred" only when e.message is null; the
            // status code and body come from the branch above.
            Result.failure(
                ApiResponseException(
                message = e.message ?: "An error occurred",
                statusCode = errorCode,
                response = errorBody
            )
            )
        }
    }

    /**
     * Same mapping as callSafely, but for blocks that return ApiResult: the failure is flattened
     * into a JSON object rather than kept as an exception.
     */
    suspend fun <T> callSafelyJson(
        block: suspend () -> ApiResult<T>
    ): ApiResult<T> {
        return try {
            block()
        } catch (e: Exception) {
            if (e is CancellationException) throw e

            val errorCode: Int
            val errorMessage: String?
            val errorBody = JSONObject()
            PriradorLogger.instance.logException(e)
            when (e) {
                is RequestCancelledException -> {
                    errorCode = 9110
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                is HttpException -> {
                    errorCode = e.code()
                    errorMessage = e.message()
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                is UnknownHostException -> {
                    errorCode = 9103
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                is SocketTimeoutException -> {
                    errorCode = 9100
                    errorMessage = "Request timeout"
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                is IOException -> {
                    errorCode = 9104
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
                else -> {
                    errorCode = 500
                    errorMessage = e.message
                    errorBody.put("errorCode", errorCode.toString())
                    errorBody.put("errorMessage", errorMessage)
                }
            }

            val apiException = ApiResponseException(
                message = e.message ?: "An error occurred",
                statusCode = errorCode,
                response = errorBody
            )
            // This JSON form is both what the caller receives and what goes to the debug log; its
            // shape is set by toJsonObject.
            val json = apiException.toJsonObject()
            PriradorLogger.instance.debug(json.toString())
            ApiResult.Failure(json)
        }
    }
}
