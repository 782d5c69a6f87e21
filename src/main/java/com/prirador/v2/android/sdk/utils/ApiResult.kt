/*
 * Holds either a success payload, which may itself be null, or a JSON error object, never both.
 */
package com.prirador.v2.android.sdk.utils

import org.json.JSONObject

sealed class ApiResult<out T>(val data: T?, val error: JSONObject?) {
    class Success<T>(data: T?) : ApiResult<T>(data, null)
    class Failure(error: JSONObject?) : ApiResult<Nothing>(null, error)
}
