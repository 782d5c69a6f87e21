/*
 * Declares the SDK core's operations: fetching state and merchant config, sending requests,
 * starting auth and verification, pushing events, starting the Truecaller flow, forwarding
 * activity results, and clearing state. The suspend methods must be called from a coroutine, while
 * pushEvent, initTrueCaller, onActivityResult, setListener, cleanup and reset need none. The auth
 * and verification calls report back through callbacks rather than return values.
 */
package com.prirador.v2.android.sdk.main

import android.content.Context
import android.content.Intent
import com.prirador.longclaw.tc.PriradorTruecallerRequest
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.view.models.PriradorAuthConfig
import java.lang.reflect.InvocationTargetException
import org.json.JSONObject

/**
 * Entry points into the SDK core.
 */
interface SdkController {
    /**
     * Both the query map and the result are nullable, so callers must handle a missing state.
     */
    suspend fun fetchState(map: Map<String, Any?>?): StateApiResponse?

    suspend fun sendRequest(map: Map<String, Any?>, onResponse: (String) -> Unit)

    /**
     * Gives its output through two callbacks: onSession with session info and onResult with a
     * string.
     */
    suspend fun startAuth(
            authRequestData: AuthRequestData,
            priradorAuthConfig: PriradorAuthConfig,
            onSession: (SessionInfo) -> Unit,
            onResult: (String) -> Unit
    )

    fun pushEvent(eventName: String, eventParams: JSONObject?, token: String? = null, musid: String? = null)

    /**
     * Takes a listener of untyped values where startAuth takes a config.
     */
    suspend fun startVerification(
            authRequestData: AuthRequestData,
            listener: (Any?) -> Unit,
            onSession: (SessionInfo) -> Unit,
            onResult: (String) -> Unit
    )

    /**
     * Declares reflection exceptions, so callers must handle a failed class, field or method
     * lookup.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class, NoSuchMethodException::class,
            InvocationTargetException::class)
    fun initTrueCaller(
            context: Context,
            priradorTruecallerRequest: PriradorTruecallerRequest,
            onComplete: () -> Unit
    ): Boolean

    /**
     * The Intent is nullable, as an activity result may carry no data.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)

    suspend fun fetchMerchantConfig(map: Map<String, Any?>?): MerchantConfigResponse?

    fun setListener(listener: (Any?) -> Unit)

    fun cleanup()

    fun reset()
}
