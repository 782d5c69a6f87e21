/*
 * Wraps the user-auth endpoints of ApiClients in suspend methods that return ApiResult values.
 * Each request method runs its call inside callSafelyJson and hands the raw response to
 * ResponseParser.parseResponse. Map arguments are turned into string maps first, and submitOtp and
 * submitCode also merge in uid, token and asId read from LongClawManager. Cellular resolution goes
 * through a connector that is built on first use, and requestCellular turns any thrown exception
 * into a Failure itself.
 */
package com.prirador.v2.android.sdk.repository

import android.content.Context
import android.net.Uri
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.api.ApiClients
import com.prirador.v2.android.sdk.network.cellular.CellularConnector
import com.prirador.v2.android.sdk.network.cellular.CellularResponseParser
import com.prirador.v2.android.sdk.network.model.IntentResponse
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.PostIntentRequestBody
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.network.model.TransactionStatusResponse
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.utils.ResponseParser
import org.json.JSONObject

class NetworkRepository2(
    private val context: Context,
    mainApiTimeout: Long,
    pollApiTimeout: Long,
    debug: Boolean
) : BaseRepository() {
    /**
     * Built once for each repository from the two timeouts and the debug flag, and shared by every
     * request method and by the cellular connector.
     */
    private val apiClient = ApiClients(context, mainApiTimeout, pollApiTimeout, debug)
    /**
     * Created only when first read, from the same apiClient's cellularApi; the declared type is
     * CellularResponseParser even though a CellularConnector is stored.
     */
    val cellular: CellularResponseParser by lazy {
        CellularConnector(context, apiClient.cellularApi)
    }

    // The APIs take string maps; a value is sent as its text.
    private fun Map<String, Any?>.asQuery(): Map<String, String> = mapValues { it.value.toString() }

    /**
     * Copies the caller's entries into a new LinkedHashMap, so their order is kept and the
     * caller's map is not changed; the session keys are written after them, so they replace any
     * caller value under the same key.
     */
    private fun Map<String, Any?>.withSessionParams(): Map<String, Any?> {
        return LinkedHashMap<String, Any?>().also {
            it.putAll(this)
            // The uid is added only when it is neither null nor blank; for example, the caller's
            // {"otp":"1234","uid":"a"} with LongClawManager.uid "u1" goes out with uid "u1", but a
            // blank LongClawManager.uid leaves "a".
            LongClawManager.uid.takeIf {
                !it.isNullOrBlank()
            }?.let { uid ->
                it["uid"] = uid
            }
            // Unlike uid, the token and asId are checked only for emptiness, so a value made only
            // of spaces is still added.
            if (LongClawManager.getToken().isNotEmpty()) {
                it["token"] = LongClawManager.getToken()
            }
            if (LongClawManager.asId.isNotEmpty()) {
                it["asId"] = LongClawManager.asId
            }
        }
    }

    suspend fun getMerchantConfig(state: String, map: Map<String, Any?>): ApiResult<MerchantConfigResponse> = callSafelyJson {
        apiClient.userAuthApi.getMerchantConfig(state, map.asQuery()).let {
            ResponseParser.parseResponse(it)
        }
    }

    suspend fun getSilentAuthStatus(map: Map<String, Any?>, state: String): ApiResult<TransactionStatusResponse> = callSafelyJson {
        apiClient.userAuthApi.getSilentAuthStatus(state, map.asQuery()).let {
            ResponseParser.parseResponse(it)
        }
    }

    suspend fun getState(map: Map<String, Any?>): ApiResult<StateApiResponse> = callSafelyJson {
        apiClient.userAuthApi.getState(map.asQuery()).let {
            ResponseParser.parseResponse(it)
        }
    }

    suspend fun getTransactionStatus(state: String): ApiResult<TransactionStatusResponse> = callSafelyJson {
        apiClient.userAuthApi.getTransactionStatus(state).let {
            ResponseParser.parseResponse(it)
        }
    }

    suspend fun requestCellular(uri: String): ApiResult<String> {
        return try {
            cellular.resolveCellularUri(Uri.parse(uri))
        } catch (e: Exception) {
            PriradorLogger.instance.logException(e)
            // The failure body carries cause "sdk_error" and the exception message under brief,
            // with a fixed text when the message is null.
            ApiResult.Failure(JSONObject().apply {
                put("cause", "sdk_error")
                put("brief", e.message ?: "Unknown Exception triggered.")
            })
        }
    }

    suspend fun postIntent(state: String, body: PostIntentRequestBody): ApiResult<IntentResponse> =
        callSafelyJson {
            apiClient.userAuthApi.submitIntent(state, body).let {
                ResponseParser.parseResponse(it)
            }
        }

    fun storeSession(session: Map<String, Any?>) {
        // Hands the map to NetworkRepository.submitMap and makes no call through apiClient.
        NetworkRepository.submitMap(session)
    }

    /**
     * Only submitOtp and submitCode attach the session params.
     */
    suspend fun submitOtp(map: Map<String, Any?>, state: String): ApiResult<TransactionStatusResponse> = callSafelyJson {
        apiClient.userAuthApi.submitOtp(state, map.withSessionParams().asQuery()).let {
            ResponseParser.parseResponse(it)
        }
    }

    suspend fun submitCode(map: Map<String, Any?>, state: String): ApiResult<TransactionStatusResponse> = callSafelyJson {
        apiClient.userAuthApi.submitCode(state, map.withSessionParams().asQuery()).let {
            ResponseParser.parseResponse(it)
        }
    }
}
