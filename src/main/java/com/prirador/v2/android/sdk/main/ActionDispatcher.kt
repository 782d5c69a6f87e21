/*
 * Turns the response from posting an intent into the actions it calls for, run as coroutines in
 * the caller's scope. Any immediate response is dispatched first, and a terminal error code ends
 * the run before anything is launched. Each other field that is present then starts its own job: a
 * result callback, session resolution, passkey verification, polling, silent authentication, or
 * opening the intent URL. `dispatch` waits for every collected job, and any exception cancels them
 * all and is reported as an error response.
 */
package com.prirador.v2.android.sdk.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsIntent
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.ErrorCodes
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.intelligence.IntelligenceChecker
import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse
import com.prirador.v2.android.sdk.utils.PriradorLogger
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds one intent response, the service that receives dispatched responses and events, and the
 * success and failure callbacks passed on to the launched work.
 */
internal class ActionDispatcher(
    private val intentResponse: PostIntentUseCaseResponse,
    private val service: PriradorServiceImpl,
    private val onSuccess: (SessionInfo) -> Unit,
    private val onFailure: (Any?) -> Unit,
    private val authData: AuthRequestData
) {
    /**
     * Being an extension on `CoroutineScope`, every `launch` and `async` here creates a child of
     * the caller's scope rather than an independent job.
     */
    suspend fun CoroutineScope.dispatch() {
        val jobs = mutableListOf<Job>()
        try {
            intentResponse.priradorResponse?.let {
                service.dispatchResponse(it)
                // `optString` gives an empty string instead of throwing when `errorCode` is
                // missing.
                val errorCode = it.response?.optString("errorCode")
                if (ErrorCodes.terminalCodes.contains(errorCode)) {
                    // The terminated event carries a copy of the response JSON, built by
                    // re-parsing its string form, and the original status code.
                    val priradorResponse = PriradorResponse(
                        PriradorEventType.AUTH_TERMINATED,
                        it.response?.let { json -> JSONObject(json.toString()) },
                        it.statusCode
                    )
                    service.pushEvent("native_sna_init_terminal_response", JSONObject())
                    service.dispatchResponse(priradorResponse)
                    // Returning here skips all the launches below, so a terminal code stops every
                    // follow-up flow.
                    return
                }
                // The intelligence check runs only on API 26 and above, and only when the response
                // holds a non-empty `data.token`.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val checker = IntelligenceChecker.instance
                    if (checker.isEnabled()) {
                        val token = it.response?.optJSONObject("data")?.optString("token").orEmpty()
                        if (token.isNotEmpty()) {
                            checker.getSignal()
                            checker.enforce()
                        }
                    }
                }
            }
            intentResponse.tokenAsIdUIdAndTimerSettings?.let {
                // Every job is added to `jobs`, so `joinAll` below waits for it and the catch
                // block can cancel it.
                jobs.add(this@dispatch.launch { resultCallbackSuspend(it, onSuccess, onFailure) })
            }
            if (intentResponse.sdkAuthParams != null) {
                jobs.add(this@dispatch.launch { resolveSessionSuspend(service, intentResponse, onFailure) })
            }
            if (intentResponse.passkeyRequestStr != null) {
                jobs.add(this@dispatch.launch {
                    fetchAndVerifySuspend(service, intentResponse, authData, onFailure, onSuccess)
                })
            }
            // Silent authentication starts polling itself after its own run, so plain polling is
            // launched only for non-SNA responses.
            if (intentResponse.isPollingRequired && !intentResponse.isSNA) {
                jobs.add(this@dispatch.launch { timerStartSuspend(service, intentResponse) })
            }
            if (intentResponse.isSNA && !intentResponse.intent.isNullOrBlank()) {
                jobs.add(this@dispatch.launch {
                    val silentAuthPoller = service.getSilentAuthPoller()
                    val response = silentAuthPoller.runSilentAuth(
                        intentResponse.intent!!,
                        intentResponse.tokenAsIdUIdAndTimerSettings?.timerSettings ?: return@launch,
                        service.getPollRetryLimit()
                    )
                    // Responses are dispatched in order; a ONETAP response or a terminal error
                    // code ends the job, which skips `onSuccess` and polling.
                    response.priradorResponse.forEach {
                        service.dispatchResponse(it)
                        if (it.responseType == PriradorEventType.ONETAP) {
                            return@launch
                        }
                        val errorCode = it.response?.optString("errorCode")
                        if (ErrorCodes.terminalCodes.contains(errorCode)) {
                            service.pushEvent("native_sna_auth_terminal_response", JSONObject())
                            return@launch
                        }
                    }
                    if (response.tokenAsIdUIdAndTimerSettings != null) {
                        onSuccess.invoke(response.tokenAsIdUIdAndTimerSettings!!)
                    }
                    service.loginUseCase.startPolling(response.tokenAsIdUIdAndTimerSettings?.timerSettings)
                })
            }
            intentResponse.intent?.let { intentUrl ->
                if (intentUrl.isNotBlank() && intentUrl.lowercase(Locale.ROOT) != "ok" && !intentResponse.isSNA) {
                    val uri = Uri.parse(intentUrl)
                    if (uri.scheme == "https") {
                        jobs.add(this@dispatch.launch(Dispatchers.IO) {
                            val url = "${uri.scheme}://${uri.host}"
                            val eventObj = JSONObject().put("channel", url)
                            service.pushEvent("native_deeplink_headless_sdk", eventObj)
                            CustomTabsIntent.Builder().build()
                                .launchUrl(service.getActivity(), uri)
                        })
                    } else {
                        val truecallerState = if (uri.scheme == "truecallersdk" && uri.host == "truesdk") {
                            uri.getQueryParameter("state")
                        } else null
                        if (truecallerState != null) {
                            // Native Truecaller flow: wait for the verification result, then dispatch it
                            PriradorLogger.instance.debug("launching native truecaller")
                            val verification = this@dispatch.async { service.getTrueCallerAuthenticator().requestVerificationCode(truecallerState) }
                            jobs.add(verification)
                            // Awaiting here suspends `dispatch` until verification finishes; a
                            // failure thrown by `await` is handled by the outer catch.
                            val authResult = verification.await()
                            PriradorLogger.instance.debug("received result from of native truecaller")
                            // The pair's first element holds the error and the second the result;
                            // an error is turned into a response by `handleException`.
                            val response = if (authResult.first != null) {
                                PriradorLogger.instance.logDebugException(authResult.first as Throwable)
                                service.getTrueCallerAuthenticator().handleException(authResult.first as Exception)
                            } else {
                                PriradorLogger.instance.debug("processing verify code native truecaller")
                                service.getTrueCallerAuthenticator().processAuthResultDirect(authResult.second!!, onFailure)
                            }
                            jobs.add(this@dispatch.launch(Dispatchers.IO) { service.dispatchResponse(response) })
                        } else {
                            jobs.add(this@dispatch.launch(Dispatchers.IO) {
                                // `FLAG_ACTIVITY_NEW_TASK` is set for the view intent because it
                                // is started from the service's activity reference inside a
                                // background coroutine.
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                try {
                                    service.getActivity().startActivity(intent)
                                } catch (e: Exception) {
                                    // A failed start, such as having no app that handles the
                                    // scheme, is dispatched as an error with the exception message
                                    // or the URL itself, while cancellation is ignored.
                                    if (e !is CancellationException) {
                                        service.dispatchResponse(service.createErrorResponse(e.message ?: intentUrl))
                                    }
                                }
                            })
                        }
                    }
                }
            }
            jobs.joinAll()
        } catch (e: Exception) {
            // Any failure cancels all collected jobs, and a cancellation is not reported as an
            // error.
            jobs.forEach { it.cancel() }
            if (e !is CancellationException) {
                service.dispatchResponse(service.createErrorResponse(e.message ?: "Something Went Wrong"))
            }
        }
    }
}
