package com.prirador.v2.android.sdk.utils

import org.json.JSONObject

/**
 * The subclasses always set exactly one of data and error. Success may still carry null data.
 */
internal sealed class ApiResult(val data: Any?, val error: JSONObject?) {
    class Success(data: Any?) : ApiResult(data, null)
    class Failure(error: JSONObject?) : ApiResult(null, error)
}
