/*
 * Converts Retrofit responses into either ApiResult or Result, with the same decision path in
 * both. A 200 reply whose Content-Type includes application/json counts as success; anything else
 * is treated as an error. The error body is parsed as JSON when possible and reshaped so its
 * readable text sits under "errorMessage".
 */
package com.prirador.v2.android.sdk.utils

import org.json.JSONObject
import retrofit2.Response

internal object ResponseParser {

    /**
     * Dropped from parsed error bodies once their text has been copied to errorMessage.
     */
    private val errorFields = arrayOf("description", "message")

    /**
     * Parses a Retrofit response into an [ApiResult], converting error bodies
     * to JSON.
     */
    fun <T> parseResponse(response: Response<T>): ApiResult<T> {
        val statusCode = response.code()
        // Both checks must pass: a 201, or a 200 sent as text/plain, falls through to the error
        // path, where Retrofit gives no error body for 2xx codes, so the result is "error with no
        // error body".
        if (response.headers().get("Content-Type")?.contains("application/json") == true &&
            statusCode == 200
        ) {
            return ApiResult.Success(response.body())
        }

        val errorBody = response.errorBody()
        if (errorBody != null) {
            // The error body can be read only once, so its text is kept for the fallback below.
            val rawError = errorBody.string()
            try {
                val errorJson = JSONObject(rawError)
                // description wins over message, so {"message":"bad","code":7} with status 400
                // becomes
                // {"message":"bad","statusCode":400,"response":{"code":7,"errorMessage":"bad"}}.
                var message = errorJson.optString("description")
                if (message.isEmpty()) {
                    message = errorJson.optString("message")
                }
                if (message.isNotEmpty()) {
                    errorJson.put("errorMessage", message)
                }
                errorFields.forEach { errorJson.remove(it) }
                return ApiResult.Failure(
                    ApiResponseException(message, statusCode, errorJson).toJsonObject()
                )
            } catch (_: Exception) {
                // A body that is not JSON, such as an HTML page, becomes the message itself with
                // no response object.
                return ApiResult.Failure(
                    ApiResponseException(rawError, statusCode).toJsonObject()
                )
            }
        }

        return ApiResult.Failure(
            ApiResponseException("error with no error body", statusCode).toJsonObject()
        )
    }

    /**
     * Parses a Retrofit response into a Result<Any>, failing with an
     * [ApiResponseException] on errors or an empty body.
     */
    fun <T : Any> parseResponseCatching(response: Response<T>): Result<T> {
        val statusCode = response.code()
        if (response.headers().get("Content-Type")?.contains("application/json") == true &&
            statusCode == 200
        ) {
            // A null body on a 200 JSON reply fails with statusCode 0, since no code is passed.
            val body = response.body()
            return if (body != null) Result.success(body)
            else Result.failure(ApiResponseException("Response is empty"))
        }

        val errorBody = response.errorBody()
        if (errorBody != null) {
            val rawError = errorBody.string()
            try {
                val errorJson = JSONObject(rawError)
                var message = errorJson.optString("description")
                if (message.isEmpty()) {
                    message = errorJson.optString("message")
                }
                if (message.isNotEmpty()) {
                    errorJson.put("errorMessage", message)
                }
                errorFields.forEach { errorJson.remove(it) }
                return Result.failure(ApiResponseException(message, statusCode, errorJson))
            } catch (_: Exception) {
                return Result.failure(ApiResponseException(rawError, statusCode))
            }
        }

        return Result.failure(
            ApiResponseException("error with no error body", statusCode)
        )
    }
}
