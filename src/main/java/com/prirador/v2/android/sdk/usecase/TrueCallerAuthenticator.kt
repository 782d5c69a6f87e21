/*
 * Connects a PriradorTrueCaller implementation, loaded at runtime, to the SDK's one-tap
 * verification. initTrueCaller must run first: it loads the instance, registers this object as its
 * result listener and opens the preferences, and most other methods dereference those fields with
 * !!. Each SDK callback wraps its outcome in an error/data pair. If a CompletableDeferred from
 * startAuthentication is waiting, the callback completes it. Otherwise deliverResult processes the
 * pair on the service scope and dispatches the response. processAuthResult turns the pair into the
 * ssoSdkResponse JSON passed to resolveOneTapResult.
 */
package com.prirador.v2.android.sdk.usecase

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.prirador.longclaw.tc.OTOAuthData
import com.prirador.longclaw.tc.OTOAuthError
import com.prirador.longclaw.tc.PriradorTrueCaller
import com.prirador.longclaw.tc.PriradorTruecallerRequest
import com.prirador.longclaw.tc.TrueCallerResultListener

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.utils.PriradorLogger

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Receives callbacks from the loaded TrueCaller instance and gets the verify use case from the
 * injected FlowFactory.
 */
internal class TrueCallerAuthenticator(
    private val dependencies: FlowFactory
) : TrueCallerResultListener {

    /**
     * Null until initTrueCaller has loaded it. handleActivityResult returns false while it is
     * null, and most other members fail if they run before it is set.
     */
    private var trueCaller: PriradorTrueCaller? = null
    /**
     * Private store for the code verifier, so it survives until a result is processed after
     * requestVerificationCode.
     */
    private var preferences: SharedPreferences? = null
    /**
     * When set, callbacks complete this deferred instead of going through deliverResult.
     */
    private var pendingResult: CompletableDeferred<Pair<OTOAuthError?, OTOAuthData?>>? = null

    fun initTrueCaller(
        context: Context,
        request: PriradorTruecallerRequest,
        onReady: () -> Unit
    ): Boolean {
        // The outer check skips the lock once loaded. The inner check stops a second thread that
        // waited on the lock from loading and registering again.
        if (trueCaller == null) {
            synchronized(this) {
                if (trueCaller == null) {
                    // the truecaller implementation is an optional module, loaded by reflection
                    val clazz = Class.forName("com.prirador.longclaw.tc.impl.PriradorTrueCallerManage")
                    // The INSTANCE field is static, so it is read with a null receiver, and
                    // getInstance is then invoked on that object.
                    val instance = clazz.getField("INSTANCE").get(null)
                    val method = clazz.getMethod("getInstance")
                    val truecaller = method.invoke(instance) as PriradorTrueCaller

                    truecaller.setTrueCallerResultListener(this)

                    preferences = context.getSharedPreferences(
                        "prirador_low_mem_pref",
                        Context.MODE_PRIVATE
                    )

                    // Assigned only after the listener and preferences are set up, so a non-null
                    // value implies both are in place.
                    trueCaller = truecaller
                }
            }
        }

        // Runs on every call, even after loading, and passes through the SDK's boolean result and
        // the onReady callback.
        return trueCaller!!.initTrueCaller(context, request, onReady)
    }

    /**
     * Returns a deferred that is not yet complete. Storing it before returning lets the next
     * callback complete it.
     */
    override suspend fun startAuthentication(): CompletableDeferred<Pair<OTOAuthError?, OTOAuthData?>> {
        return coroutineScope {
            CompletableDeferred<Pair<OTOAuthError?, OTOAuthData?>>().also { pendingResult = it }
        }
    }

    override fun onSuccess(data: OTOAuthData) {
        PriradorLogger.instance.debug(data.toString())
        val result = Pair<OTOAuthError?, OTOAuthData?>(null, data)
        val pending = pendingResult
        if (pending != null) {
            pending.complete(result)
        } else {
            deliverResult(result)
        }
    }

    override fun onFailure(e: OTOAuthError) {
        val result = Pair<OTOAuthError?, OTOAuthData?>(e, null)
        val pending = pendingResult
        if (pending != null) {
            pending.complete(result)
        } else {
            deliverResult(result)
        }
    }

    /**
     * Handled like a failure: the error goes in first and the data slot stays null, so
     * processAuthResult takes its error branch.
     */
    override fun onVerificationRequired(e: OTOAuthError) {
        val result = Pair<OTOAuthError?, OTOAuthData?>(e, null)
        val pending = pendingResult
        if (pending != null) {
            pending.complete(result)
        } else {
            deliverResult(result)
        }
    }

    fun handleActivityResult(
        activity: FragmentActivity,
        requestCode: Int,
        responseCode: Int,
        data: Intent?
    ): Boolean {
        val truecaller = trueCaller ?: return false
        return try {
            truecaller.onActivityResult(activity, requestCode, responseCode, data)
        } catch (t: Throwable) {
            // Rather than propagate a throwable from the SDK, this reports it as a native event
            // and returns false.
            val debugError = JSONObject().apply {
                put("error_message", t.message ?: "truecaller activity result error")
                put("prirador_truecaller_instance", "isInit: ${trueCaller != null}")
            }
            LongClawManager.sendNativeEvent("native_truecaller_activity_result_error", debugError)
            false
        }
    }

    /**
     * Needs a non-null second for success. With no data it reports an error, using the error's
     * fields or, if that is also null, a fixed message and code. With data it sends code, verifier
     * and state, then awaits the verify result.
     */
    private suspend fun processAuthResult(
        result: Pair<OTOAuthError?, OTOAuthData?>,
        consumeResponse: (String) -> Unit,
        useLowMemoryVerifier: Boolean
    ): PriradorResponse {
        return coroutineScope {
            val json = JSONObject()
            val verifyUseCase = dependencies.getVerifyUseCase()

            if (result.second == null) {
                json.put("success", false)
                if (result.first != null) {
                    json.put("errorMessage", result.first!!.errorMessage)
                    json.put("errorCode", result.first!!.errorCode.toString())
                } else {
                    json.put("errorMessage", "truecaller sdk null error")
                    json.put("errorCode", "15001")
                }

                PriradorLogger.instance.debug("verifying in truecaller error")
                // Not awaited: the error response is returned while the verify call runs on the
                // service scope.
                PriradorServiceImpl.serviceScope.launch {
                    verifyUseCase.resolveOneTapResult(
                        mapOf("ssoSdkResponse" to json.toString())
                    )
                }

                return@coroutineScope OAuthErrorMapper.toErrorResult(result.first)
            }

            val data = result.second!!
            // The stored verifier is read and then removed, so it is used at most once. If it is
            // empty, for example when nothing was saved, the instance's current verifier is used.
            val codeVerifier = if (useLowMemoryVerifier) {
                // the verifier may have been persisted before the process was killed
                val storedVerifier =
                    preferences!!.getString(KEY_LOW_MEMORY_CODE_VERIFIER, "") ?: ""
                preferences!!.edit().apply {
                    remove(KEY_LOW_MEMORY_CODE_VERIFIER)
                    apply()
                }
                storedVerifier.ifEmpty { trueCaller!!.codeVerifier }
            } else {
                trueCaller!!.codeVerifier
            }

            json.put("success", true)
            json.put("code", data.authorizationCode)
            json.put("codeVerifier", codeVerifier)
            json.put("state", data.state)

            // Unlike the error branch, this call is awaited, because its first value becomes the
            // returned response.
            val resolved = verifyUseCase.resolveOneTapResult(
                mapOf("ssoSdkResponse" to json.toString())
            )
            // A non-null second value from the verify result goes to consumeResponse.
            if (resolved.second != null) {
                consumeResponse(resolved.second!!)
            }
            resolved.first
        }
    }

    private fun deliverResult(result: Pair<OTOAuthError?, OTOAuthData?>) {
        // If the service is not an PriradorServiceImpl, the result is dropped.
        val service = LongClawManager.bridge as? PriradorServiceImpl ?: return
        // This path runs only when no deferred is waiting. It prefers the persisted verifier and
        // passes the second value to LongClawManager::onFetchUId.
        PriradorServiceImpl.serviceScope.launch {
            val response = processAuthResult(
                result = result,
                consumeResponse = LongClawManager::onFetchUId,
                useLowMemoryVerifier = true
            )
            service.dispatchResponse(response)
        }
    }

    /**
     * For a caller that already holds the result. It skips the persisted verifier and uses the
     * instance's current one.
     */
    suspend fun processAuthResultDirect(
        result: Pair<OTOAuthError?, OTOAuthData?>,
        consumeResponse: (String) -> Unit
    ): PriradorResponse {
        return processAuthResult(
            result = result,
            consumeResponse = consumeResponse,
            useLowMemoryVerifier = false
        )
    }

    /**
     * Reports the exception to the verify use case without waiting and returns an INITIATE
     * response with status 400 built from the same JSON.
     */
    suspend fun handleException(exception: Exception): PriradorResponse {
        return coroutineScope {
            val verifyUseCase = dependencies.getVerifyUseCase()
            val json = OAuthErrorMapper.toErrorJson(exception)
            PriradorServiceImpl.serviceScope.launch {
                verifyUseCase.resolveOneTapResult(
                    mapOf("ssoSdkResponse" to json.toString())
                )
            }
            PriradorResponse(PriradorEventType.INITIATE, json, 400)
        }
    }

    /**
     * Saves the verifier first, then creates the deferred before calling getVerificationCode, so a
     * callback fired during that call is still captured. An exception comes back in the first slot
     * rather than being thrown.
     */
    suspend fun requestVerificationCode(state: String): Pair<Throwable?, Pair<OTOAuthError?, OTOAuthData?>?> {
        val editor = preferences!!.edit()
        editor.putString(KEY_LOW_MEMORY_CODE_VERIFIER, trueCaller!!.codeVerifier)
        editor.apply()
        return try {
            val pending = startAuthentication()
            trueCaller!!.getVerificationCode(state)
            Pair(null, pending.await())
        } catch (e: Exception) {
            Pair(e, null)
        }
    }

    /**
     * Clears the SDK instance but keeps the reference, so a later initTrueCaller call reuses it
     * without loading again.
     */
    fun clear() {
        trueCaller?.clear()
    }

    companion object {
        private const val KEY_LOW_MEMORY_CODE_VERIFIER = "prirador_low_mem_code_verifier"
    }
}
