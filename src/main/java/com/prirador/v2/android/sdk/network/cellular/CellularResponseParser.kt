/*
 * Declares the single call that resolves a URI to an ApiResult of text; CellularConnector
 * implements it.
 */
package com.prirador.v2.android.sdk.network.cellular

import android.net.Uri
import com.prirador.v2.android.sdk.utils.ApiResult
import org.json.JSONException

interface CellularResponseParser {
    /**
     * Malformed response content surfaces as JSONException.
     */
    @Throws(JSONException::class)
    suspend fun resolveCellularUri(uri: Uri): ApiResult<String>
}
