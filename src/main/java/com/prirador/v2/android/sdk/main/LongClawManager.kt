/*
 * Keeps the SDK's headless sign-in state as one process-wide singleton. init sets up the core,
 * storage, redirect URL and stored uid, and builds a PriradorServiceImpl as the bridge. It then
 * runs fetchState and initAsync, which load the merchant config and switch the state to READY. A
 * deep-link code that arrives before READY is held in pendingCode and sent once initAsync
 * finishes. startHeadless and startWithConfig hand the flow to the bridge, which reports session
 * data back through onFetchAsIdAndToken and onFetchUId. Calls made through bridge?. do nothing
 * until init has set a bridge.
 */
package com.prirador.v2.android.sdk.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.prirador.autoread.main.AutoReadManager
import com.prirador.longclaw.tc.PriradorTruecallerRequest
import com.prirador.v2.android.sdk.dto.AuthProvider
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.intelligence.IntelligenceChecker
import com.prirador.v2.android.sdk.network.model.ChannelConfig
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.utils.DeviceInfoCollector
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.utils.PlainStorage
import com.prirador.v2.android.sdk.utils.ResponseUtils
import com.prirador.v2.android.sdk.view.models.PriradorAuthConfig
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import org.json.JSONObject

object LongClawManager {

    /**
     * Set only from session info in onFetchAsIdAndToken, and emptied by clearSession.
     */
    var asId = ""
        private set
    private var token = ""
    /**
     * Restored from storage in init and written back whenever it changes, so it survives restarts;
     * loadUid gives "" rather than null when nothing is stored.
     */
    var uid: String? = null
        private set
    private var communicationMode: String = "NA"
    private var extraParams: Map<String, Any?>? = null
    private var analyticsEnabled: Boolean = false
    /**
     * The channel of the previous startHeadless call, used to spot a switch to a different
     * channel.
     */
    private var lastChannel: AuthProvider? = null
    private var debugLogging: Boolean = false
    private var nativeSdkLogin: Boolean = false
    private var readTimeoutMs: Long = 10_000L
    private var connectTimeoutMs: Long = 20_000L
    /**
     * Post-increment, so the first id is 1, then 2, and so on.
     */
    private var requestCounter = 1
    /**
     * Stays NOT_READY until initAsync has loaded the merchant config.
     */
    private var state = ReadyState.NOT_READY
    /**
     * Holds at most one code, and a newer code replaces an older one; empty means nothing is
     * queued.
     */
    private var pendingCode = ""

    var redirectUrl: String = ""
        private set
    var authChannel: String = ""
    var merchantConfig: MerchantConfigResponse? = null
        private set
    var stateValue: String = ""
        private set
    var lastRequest: AuthRequestData? = null
        private set
    var storage: PlainStorage? = null
        private set
    var bridge: SdkController? = null
        private set
    var mobileInput: String = ""
        private set
    var emailInput: String = ""
        private set

    fun getDeviceInfoProvider(): DeviceInfoProvider = PriradorCore.getDeviceInfoHolder()
    fun getAppId(): String = PriradorCore.getAppId()
    fun isDebugLogging(): Boolean = debugLogging
    fun isNativeSdkLogin(): Boolean = nativeSdkLogin
    fun setDebugLogging(enabled: Boolean) { debugLogging = enabled }
    fun setNativeSdkLogin(enabled: Boolean) { nativeSdkLogin = enabled }

    /**
     * A null uid is stored as "".
     */
    private fun persistUid() { storage?.putString("prirador_longclaw_uid", uid ?: "") }

    private fun loadUid(): String = storage?.getString("prirador_longclaw_uid", null) ?: ""

    fun isReady(): Boolean = state == ReadyState.READY

    /**
     * The bridge is reset and cleaned up before its reference is dropped. uid, asId, stateValue
     * and merchantConfig are kept.
     */
    fun shutdown() { AutoReadManager.stop(); bridge?.reset(); bridge?.cleanup(); bridge = null; storage = null; state = ReadyState.NOT_READY }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bridge?.onActivityResult(requestCode, resultCode, data)
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Returns false when init has not created a bridge.
     */
    fun initTrueCaller(context: Context, request: PriradorTruecallerRequest, callback: () -> Unit): Boolean =
        bridge?.initTrueCaller(context, request, callback) ?: false

    /**
     * The map is empty unless uid is non-blank, so no blank uid is sent in requests.
     */
    private fun buildUidMap(): Map<String, Any?> = buildMap { if (uid?.isNotBlank() == true) put("uid", uid) }

    // Takes the first INPUT channel from any config of the requested identifier type.
    private fun pickInputChannel(list: List<ChannelConfig>?, mobile: Boolean): String {
        // A matching config without an INPUT channel is skipped, and the next one is tried. For
        // example, configs [MOBILE{OTP}, MOBILE{INPUT "m"}] give "m", and no match gives "".
        if (mobile) {
            return list.orEmpty().filter { it.identifierType == "MOBILE" }
                .firstNotNullOfOrNull { config -> config.channel.orEmpty().firstOrNull { it.type == "INPUT" } }
                ?.name ?: ""
        }
        return list.orEmpty().filter { it.identifierType == "EMAIL" }
            .firstNotNullOfOrNull { config -> config.channel.orEmpty().firstOrNull { it.type == "INPUT" } }
            ?.name ?: ""
    }

    fun nextRequestId(): Int = requestCounter++

    suspend fun init(
        appId: String, activity: Activity,
        url: String?, callback: ((Any?) -> Unit)?
    ) {
        // A blank appId returns before any setup, so the bridge stays null and state is unchanged.
        if (appId.isBlank()) {
            PriradorLogger.instance.logException(Throwable("APPID cannot be blank."))
            return
        }
        // Both initializers run before getStorage, so storage comes from the initialized core.
        DeviceInfoCollector.initialize(activity)
        PriradorCore.initialize(activity.applicationContext, appId)
        this.storage = PriradorCore.getStorage()
        redirectUrl = if (url.isNullOrBlank()) {
            "prirador." + appId.lowercase(Locale.ROOT) + "://prirador"
        } else url
        uid = loadUid()

        // Built after loadUid, so the stored uid goes into the state and config requests.
        extraParams = buildUidMap()
        val service = PriradorServiceImpl(activity, connectTimeoutMs, readTimeoutMs, analyticsEnabled)
        bridge = service
        // The headless-callback event is pushed only when a callback is given.
        if (callback != null) {
            service.setListener(callback)
            service.pushEvent("native_set_headless_callback", JSONObject())
        }
        // Reset here so that on a re-init, codes from deep links are queued until the config loads
        // again.
        state = ReadyState.NOT_READY
        fetchState()
    }

    // Reuses a cached state token when present, otherwise fetches one before loading the merchant config.
    private suspend fun fetchState() {
        // A state token already in memory wins over the stored one. Either one skips fetchState
        // entirely, so a stale stored token is reused until storage is cleared.
        val cached = stateValue.ifEmpty { storage?.getString("prirador_longclaw_state", null) }
        if (!cached.isNullOrBlank()) { stateValue = cached; initAsync(); return }
        // If the bridge is missing or returns null, the config is never fetched and the SDK stays
        // NOT_READY.
        val resp = bridge?.fetchState(extraParams) ?: return
        stateValue = resp.state ?: ""
        storage?.putString("prirador_longclaw_state", resp.state ?: "")
        initAsync()
    }

    private suspend fun initAsync() {
        // A null config leaves the state NOT_READY, so deep-link codes keep being queued.
        val resp = bridge?.fetchMerchantConfig(extraParams) ?: return
        merchantConfig = resp
        mobileInput = pickInputChannel(resp.channelConfig, true)
        emailInput = pickInputChannel(resp.channelConfig, false)
        state = ReadyState.READY
        // The queued code is sent only after READY is set, and cleared before sending, so it is
        // used once.
        if (pendingCode.isNotEmpty()) {
            val code = pendingCode; pendingCode = ""
            PriradorLogger.instance.debug("going for pending code verification after init")
            bridge?.sendRequest(buildHeadlessParams(code)) { newUid -> uid = newUid; persistUid() }
        }
        bridge?.pushEvent("native_init_headless", JSONObject())
    }

    fun buildHeadlessParams(
        code: String,
        webauthnData: String = ""
    ): Map<String, Any?> = HashMap<String, Any?>().apply {
        // Reads hasWhatsapp as a string from the device provider's app info JSON.
        put("hasWhatsapp", getDeviceInfoProvider().getAppInfo().getString("hasWhatsapp"))
        put("code", code)
        // WebAuthn data also forces the channel to "DEVICE", and a plain code request carries no
        // channel.
        if (webauthnData.isNotBlank()) {
            put("webauthnData", webauthnData)
            put("channel", "DEVICE")
        }
    }

    /**
     * Does nothing unless the bridge is the concrete PriradorServiceImpl.
     */
    fun refreshHeadless() { (bridge as? PriradorServiceImpl)?.refreshSession() }

    suspend fun onNewIntent(intent: Intent) {
        val uri = intent.data ?: return
        // Only deep links whose host is "prirador" are handled, which matches the default redirect
        // URL built in init.
        if (uri.host != "prirador") return
        // Pushed for every deep link with the prirador host, even one that carries no code.
        bridge?.pushEvent("native_new_intent", JSONObject())
        val code = uri.getQueryParameter("code")
        if (code.isNullOrEmpty()) return
        if (state == ReadyState.NOT_READY) {
            PriradorLogger.instance.debug("enqueuing pending code in onNewIntent as sdk state is not_ready")
            pendingCode = code
        } else {
            PriradorLogger.instance.debug("processing code verification in onNewIntent as sdk state is ready")
            bridge?.sendRequest(buildHeadlessParams(code)) { newUid -> uid = newUid; persistUid() }
        }
    }

    suspend fun startHeadless(request: AuthRequestData, callback: (Any?) -> Unit) {
        refreshHeadless()
        // The session is cleared only when both channels are known and differ; a null on either
        // side keeps asId and token.
        if (request.channel != null && lastChannel != null && request.channel != lastChannel) {
            clearSession()
        }
        // Drops any queued code so that a code from an earlier flow is not replayed into this one.
        pendingCode = ""; lastChannel = request.channel
        lastRequest = request
        bridge?.pushEvent("native_start_headless", request.toJson() ?: JSONObject())
        // Auto-read is stopped before a new verification starts.
        AutoReadManager.stop()
        bridge?.startVerification(request, callback,
            { info -> onFetchAsIdAndToken(info) }, { uid -> onFetchUId(uid) })
    }

    /**
     * uid, stateValue and the stored state token are not touched here.
     */
    fun clearSession() { asId = ""; token = ""; nativeSdkLogin = false; lastChannel = null }

    internal fun onFetchAsIdAndToken(info: SessionInfo) {
        asId = info.asId ?: ""
        token = info.token ?: ""
        // The intelligence check runs only when a token arrived and the device runs API level 26
        // or higher.
        if (token.length > 0 && Build.VERSION.SDK_INT >= 26) IntelligenceChecker.instance.enforce()
        // A missing uid becomes "" and is persisted, which overwrites any stored uid.
        uid = info.uid ?: ""; persistUid()
    }

    internal fun onFetchUId(uid: String) { this.uid = uid; persistUid() }

    suspend fun startWithConfig(request: AuthRequestData, config: PriradorAuthConfig) {
        // Uses !! on the bridge, so calling this before init, or after shutdown, throws
        // NullPointerException.
        bridge!!.startAuth(request, config,
            { info -> onFetchAsIdAndToken(info) }, { uid -> onFetchUId(uid) })
    }

    fun sendNativeEvent(event: String, data: JSONObject?) {
        bridge?.pushEvent(event, data)
    }

    fun updateUid(uid: String) { this.uid = uid; persistUid() }

    fun registerActionCallback(response: PriradorResponse) {
        // The result must be a JSONObject and the token and userId Strings, or null, for these
        // casts to succeed.
        ResponseUtils.instance.sendResponse(response) { result, token, userId ->
            bridge?.pushEvent("native_headless_merchant_commit", result as JSONObject?, token as String?, userId as String?)
        }
    }

    fun getToken(): String = token

    fun getCommunicationMode(): String = communicationMode

    /**
     * A blank mode falls back to "NA".
     */
    fun setCommunicationMode(mode: String) { communicationMode = mode.ifBlank { "NA" } }
}
