/*
 * Runs a native social sign-in for Facebook or Google channel types and suspends until the
 * platform handler reports back. Each path pushes a named event and starts the handler's login
 * with the parameters as JSON. The handler's callback then launches a coroutine in the receiver
 * scope, which resolves the login result, dispatches the response, and resumes the suspended
 * caller. Any other channel type dispatches a failed response at once and does not suspend.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.AuthProvider
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SdkAuthParams
import com.prirador.v2.android.sdk.utils.PriradorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject

internal suspend fun CoroutineScope.socialSignIn(service: PriradorServiceImpl, sdkAuthParams: SdkAuthParams, callback: (String) -> Unit) {
    val authProvider = sdkAuthParams.channelType
    when (authProvider) {
        AuthProvider.FACEBOOK, AuthProvider.FACEBOOK_SDK -> {
            service.pushEvent("native_facebook_sdk_headless_sdk", JSONObject())
            // The caller stays suspended until a callback resumes it, so a handler that never
            // calls back leaves this waiting until the scope is cancelled.
            suspendCancellableCoroutine<Unit> { continuation ->
                val handleResponse : (loginResult: JSONObject) -> Unit = { loginResult ->
                        PriradorLogger.instance.debug(loginResult.toString())
                            launch {
                                // The whole login result is serialized into one map entry under
                                // the ssoSdkResponse key.
                                val (priradorResponse, uid) = service.verifyUseCase.resolveOneTapResult(mapOf("ssoSdkResponse" to loginResult.toString()))
                                service.dispatchResponse(priradorResponse)
                                // The uid reaches the caller only when the resolver
                                // returns one.
                                if (uid != null) {
                                    callback.invoke(uid)
                                }
                                // This check stops a second handler callback from resuming the
                                // continuation again, which would throw. It also skips resuming
                                // after cancellation.
                                if (continuation.isActive) {
                                    continuation.resume(Unit)
                                }
                            }
                        }
                // Login starts inside the suspend block, so the continuation already exists before
                // any callback can arrive.
                service.facebookSdkHandler().startLogin(sdkAuthParams.toJson(), handleResponse)
            }
        }

        // Google differs from Facebook in two ways: it skips debug logging of the raw result and
        // ignores the uid.
        AuthProvider.GOOGLE_SDK, AuthProvider.GMAIL -> {
            service.pushEvent("native_google_sdk_headless_sdk", JSONObject())
            suspendCancellableCoroutine<Unit> { continuation ->
                val handleResponse : (loginResult: JSONObject) -> Unit = { loginResult ->
                    launch {
                        // The Google path drops the uid, so the callback is never
                        // invoked here.
                        val (priradorResponse, _) = service.verifyUseCase.resolveOneTapResult(mapOf("ssoSdkResponse" to loginResult.toString()))
                        service.dispatchResponse(priradorResponse)
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                }
                service.googleSdkHandler().startLogin(sdkAuthParams.toJson(), handleResponse)
            }
        }

        else -> {
            // For an unlisted channel type, the failure is built from the enum constant's name,
            // and the function returns without suspending.
            service.dispatchResponse(PriradorResponse.buildFailed(sdkAuthParams.channelType.name))
        }
    }
}
