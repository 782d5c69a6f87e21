/*
 * Builds every use case on one NetworkRepository2 and passes itself to them as the FlowFactory, so
 * they call back here for request state and dispatch. Host calls enter through startVerification
 * or startAuth. They end either in an OTP request or in an intent post, whose answer
 * ActionDispatcher turns into steps inside finishAuth. authState holds the current request and is
 * read for the OTP length. Results reach the host only through the single listener. The poller's
 * flows are collected from construction until cleanup.
 */
package com.prirador.v2.android.sdk.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.prirador.authfusion.FacebookSdkHandler
import com.prirador.authfusion.GoogleSdkHandler
import com.prirador.longclaw.tc.PriradorTruecallerRequest
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SdkAuthParams
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.repository.NetworkRepository
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.usecase.AuthUseCase
import com.prirador.v2.android.sdk.usecase.FlowFactory
import com.prirador.v2.android.sdk.usecase.LaunchedRequestUseCase
import com.prirador.v2.android.sdk.usecase.PostIntentUseCase
import com.prirador.v2.android.sdk.usecase.RetryingFetchUseCase
import com.prirador.v2.android.sdk.usecase.RetryingSendUseCase
import com.prirador.v2.android.sdk.usecase.SilentAuthPoller
import com.prirador.v2.android.sdk.usecase.TransactionPoller
import com.prirador.v2.android.sdk.usecase.TrueCallerAuthenticator
import com.prirador.v2.android.sdk.utils.ResponseUtils
import com.prirador.v2.android.sdk.view.models.PriradorAuthConfig
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The SDK core behind LongClawManager: owns the use cases, the pollers, the authenticators and the
 * host's listener. Timeouts come in milliseconds; the API clients take seconds.
 */
internal class PriradorServiceImpl(
    private val activity: Activity,
    connectTimeoutMs: Long,
    readTimeoutMs: Long,
    debug: Boolean
) : SdkController, FlowFactory {

    /**
     * Shared by every instance because it lives in the companion. With SupervisorJob, one failing
     * child does not cancel its siblings.
     */
    companion object {
        /** One scope for every SDK job, under the names its callers use. */
        val serviceScope: CoroutineScope =
            CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineErrorHandler(CoroutineExceptionHandler))

        /**
         * This and getScope return the same serviceScope object.
         */
        fun scope(): CoroutineScope = serviceScope

        fun getScope(): CoroutineScope = serviceScope
    }

    /**
     * Integer division truncates: 1500 ms becomes 1 s, and 999 ms becomes 0 s.
     */
    private val repository = NetworkRepository2(activity, connectTimeoutMs / 1000, readTimeoutMs / 1000, debug)
    private val transactionPoller = TransactionPoller(repository)
    private val authUseCase = AuthUseCase(repository, this)
    private val otpUseCase = LaunchedRequestUseCase(repository, this)
    private val postIntentUseCase = PostIntentUseCase(repository, this)
    private val stateUseCase = RetryingFetchUseCase(repository)
    private val configUseCase = RetryingSendUseCase(repository)
    private val silentAuthPoller = SilentAuthPoller(repository)
    private val passkeyHandler = PasskeyHandler(activity, this)
    private val trueCallerAuthenticator = TrueCallerAuthenticator(this)
    private val facebookSdkHandler = FacebookSdkHandler(activity)
    private val googleSdkHandler = GoogleSdkHandler(activity)
    /**
     * Only one listener is kept, and each setListener call replaces the previous one.
     */
    private var listener: ((Any?) -> Unit)? = null
    private var authState: AuthRequestData? = null

    // The poller's results and uid reach the host and the storage as they come.
    private val collectors: List<Job> = listOf(
        serviceScope.launch { transactionPoller.statusFlow.collect(DtoCollector(this@PriradorServiceImpl)) },
        serviceScope.launch { transactionPoller.uidFlow.filterNotNull().collect(UidCollector) }
    )

    override fun getLoginUseCase(): TransactionPoller = transactionPoller

    override fun getVerifyUseCase(): AuthUseCase = authUseCase

    fun getActivity(): Activity = activity

    fun getSilentAuthPoller(): SilentAuthPoller = silentAuthPoller

    /** SilentAuthPoller reports this as the fallback INITIATE's otpLength. */
    fun getPollRetryLimit(): Int = otpLength()

    fun getTrueCallerAuthenticator(): TrueCallerAuthenticator = trueCallerAuthenticator

    fun passkeyHandler(): PasskeyHandler = passkeyHandler

    fun postIntentUseCase(): PostIntentUseCase = postIntentUseCase

    fun facebookSdkHandler(): FacebookSdkHandler = facebookSdkHandler

    fun googleSdkHandler(): GoogleSdkHandler = googleSdkHandler

    /** The OTP length the current request asked for, -1 when none. */
    fun otpLength(): Int = authState?.getOtpDigits() ?: -1

    fun authStateValue(): AuthRequestData? = authState

    /**
     * otpLength reads this, so it must be set before the intent is posted.
     */
    fun setAuthState(request: AuthRequestData?) { authState = request }

    override fun setListener(listener: (Any?) -> Unit) { this.listener = listener }

    /** Every result reaches the host through its listener. */
    fun dispatchResponse(response: PriradorResponse) { listener?.invoke(response) }

    /**
     * The event is always INITIATE with code 500, whichever step failed.
     */
    fun createErrorResponse(message: String): PriradorResponse =
        PriradorResponse(PriradorEventType.INITIATE, ResponseUtils.instance.buildErrorJson("500", message), 500)

    override fun pushEvent(eventName: String, eventParams: JSONObject?, token: String?, musid: String?) {
        // A null params object is sent as an empty JSONObject.
        NetworkRepository.submitData(eventName, eventParams ?: JSONObject(), token, musid)
    }

    /**
     * A null map is passed on as an empty map.
     */
    override suspend fun fetchState(map: Map<String, Any?>?): StateApiResponse? = stateUseCase.execute(map.orEmpty(), false)

    override suspend fun fetchMerchantConfig(map: Map<String, Any?>?): MerchantConfigResponse? = configUseCase.execute(map.orEmpty(), false)

    /** Exchanges a redirect code (or other one-tap result) for the user; the uid goes to onResponse. */
    override suspend fun sendRequest(map: Map<String, Any?>, onResponse: (String) -> Unit) {
        // The response is dispatched before the uid is handed over. A null uid means onResponse is
        // never called.
        val (response, uid) = authUseCase.resolveOneTapResult(map)
        dispatchResponse(response)
        if (uid != null) onResponse(uid)
    }

    override suspend fun startVerification(
        authRequestData: AuthRequestData,
        listener: (Any?) -> Unit,
        onSession: (SessionInfo) -> Unit,
        onResult: (String) -> Unit
    ) {
        // The listener is set before any check, so a rejected request still reaches the host.
        setListener(listener)
        val invalid = checkRequest(authRequestData)
        // A failed check is dispatched and the call ends without posting anything.
        if (invalid != null) {
            dispatchResponse(invalid)
            return
        }
        // The OTP path neither sets authState nor calls finishAuth, so onSession and onResult are
        // not invoked. The request map is passed as a copy.
        if (authRequestData.hasOtp()) {
            otpUseCase.requestAsync(HashMap<String, Any?>(authRequestData.toRequestMap())) { dispatchResponse(it) }
            return
        }
        // Setting the state first lets otpLength in the next line read this request's digit count.
        setAuthState(authRequestData)
        // The uid comes from LongClawManager here, whereas startAuth uses the contact's verified
        // uuid.
        val response = postIntentUseCase.execute(authRequestData, LongClawManager.uid, otpLength())
        finishAuth(response, authRequestData, onResult, onSession)
    }

    /**
     * Unlike startVerification, this skips checkRequest and does not replace the listener. A null
     * contactData posts a null uid.
     */
    override suspend fun startAuth(
        authRequestData: AuthRequestData,
        priradorAuthConfig: PriradorAuthConfig,
        onSession: (SessionInfo) -> Unit,
        onResult: (String) -> Unit
    ) {
        setAuthState(authRequestData)
        val response = postIntentUseCase.execute(authRequestData, authRequestData.contactData?.verifiedContact?.uuid, otpLength())
        finishAuth(response, authRequestData, onResult, onSession)
    }

    /** Runs every step the intent's answer asks for and returns when they are all done. */
    suspend fun finishAuth(
        response: com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse,
        request: AuthRequestData,
        onResult: (String) -> Unit,
        onSession: (SessionInfo) -> Unit
    ) = coroutineScope {
        // coroutineScope waits for every child the dispatcher launches. A child's failure cancels
        // the others and is rethrown here. onResult receives each value's toString.
        with(ActionDispatcher(response, this@PriradorServiceImpl, onSession, { onResult(it.toString()) }, request)) { dispatch() }
    }

    suspend fun startSdkAuth(sdkAuthParams: SdkAuthParams?, callback: (String) -> Unit) {
        // With no params nothing runs and the callback is never called.
        if (sdkAuthParams == null) return
        // As in finishAuth, this returns only after every child job of the sign-in has finished.
        coroutineScope { socialSignIn(this@PriradorServiceImpl, sdkAuthParams, callback) }
    }

    /** The checks a request must pass before anything is posted; null when it passes. */
    private fun checkRequest(request: AuthRequestData): PriradorResponse? {
        // The checks run in order, so a blank state is reported as unauthorized before readiness
        // or request fields are looked at.
        if (LongClawManager.stateValue.isBlank()) return PriradorResponse.unauthorized()
        if (!LongClawManager.isReady()) return PriradorResponse.failed()
        // Requests that carry contactData or an OTP skip the identifier checks below.
        if (request.contactData != null || request.hasOtp()) return null
        // A phone number is checked only when present, and an email only when hasEmail is true. A
        // null identifierType always fails.
        if (request.identifierType == null ||
            (request.mobile != null && !request.isValidPhone()) ||
            (request.hasEmail() && !request.isValidEmail())
        ) return PriradorResponse.invalidRequest(request)
        val json = request.toJson()
        // For example, a request JSON whose channel is empty yields inactiveChannel with that
        // JSON's identifierType.
        if (json.optString("channel").isBlank()) return PriradorResponse.inactiveChannel(json.optString("identifierType"))
        return null
    }

    /**
     * Declares the checked Exception for Java callers of this method.
     */
    @Throws(Exception::class)
    override fun initTrueCaller(context: Context, priradorTruecallerRequest: PriradorTruecallerRequest, onComplete: () -> Unit): Boolean =
        trueCallerAuthenticator.initTrueCaller(context, priradorTruecallerRequest, onComplete)

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results arriving for a host that is not a FragmentActivity are ignored.
        val host = activity as? FragmentActivity ?: return
        trueCallerAuthenticator.handleActivityResult(host, requestCode, resultCode, intent)
    }

    /** Called before each new request: a previous request's polling stops. */
    fun refreshSession() { transactionPoller.stopPolling() }

    /**
     * Polling stops first, then the request state is cleared, so otpLength returns -1 afterwards.
     */
    override fun reset() { refreshSession(); setAuthState(null) }

    override fun cleanup() {
        // Only this instance's collectors are cancelled. The shared serviceScope stays active for
        // other jobs.
        collectors.forEach { it.cancel() }
        trueCallerAuthenticator.clear()
        // With no listener, later dispatchResponse calls reach no one.
        listener = null
    }
}
