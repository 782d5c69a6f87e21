/*
 * Sends one authentication intent to the server and turns its answer into a
 * PostIntentUseCaseResponse. execute registers the request as a listener and stops the login use
 * case's polling. It then clears the channel and mode shared in LongClawManager, stores otpLength,
 * and builds the request body from the request's JSON, the device payload and the merchant config.
 * processIntentResponse branches on failure, missing data, pollingRequired, oneTap, the returned
 * channel and native SDK login. Along the way it writes authChannel and the communication mode
 * back into LongClawManager. The otpLength field is state kept on the instance between calls.
 */
package com.prirador.v2.android.sdk.usecase

import android.net.Uri
import com.prirador.v2.android.sdk.dto.AuthProvider
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SdkAuthParams
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.model.IntentResponse
import com.prirador.v2.android.sdk.network.model.PostIntentRequestBody
import com.prirador.v2.android.sdk.network.model.QuantumLeap
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.DeviceInfo
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.view.models.ContactType
import org.json.JSONObject

/**
 * Uses repository only for the intent post, and flowFactory only to stop the login use case's
 * polling before a new intent starts.
 */
class PostIntentUseCase(
    private val repository: NetworkRepository2,
    private val flowFactory: FlowFactory
) {
    /**
     * Stays -1 until execute stores the caller's OTP length; every success response built here
     * reports the current value.
     */
    private var otpLength = -1

    /**
     * Turns SDK channel names into request channel names, e.g. "GOOGLE_SDK" becomes "GMAIL".
     * buildResponseForChannel maps them back while isNativeSdkLogin is set.
     */
    private fun mapChannel(channel: String): String {
        // Matching is exact and case-sensitive, so "google_sdk" passes through unchanged.
        return when (channel) {
            "GOOGLE_SDK" -> "GMAIL"
            "FACEBOOK_SDK" -> "FACEBOOK"
            else -> channel
        }
    }

    /**
     * Used for SILENT_AUTH: the raw channel is both names, and communicationMode is left at the
     * "SILENT_AUTH" marker set earlier.
     */
    private fun buildChannelResponse(leap: QuantumLeap): PriradorResponse {
        return PriradorResponse.initiateSuccess(
            leap.channelAuthToken,
            leap.channel,
            leap.channel,
            leap.communicationMode,
            otpLength
        )
    }

    /**
     * On a failed or data-less response, the mode stays "NA" and the channel stays "" after this
     * reset, because only the success branches write them again.
     */
    private fun resetSession() {
        LongClawManager.setCommunicationMode("NA")
        LongClawManager.authChannel = ""
    }

    /**
     * Copies tid only when it is non-blank, then every extra under its key's string form, so an
     * extra keyed "tid" overwrites it. For example, tid "t1" and extras {k=1} give
     * {"tid":"t1","k":1}. Any exception, such as JSONObject.put rejecting a non-finite number,
     * gives null instead of a partial object.
     */
    private fun buildIntentJson(json: JSONObject, requestData : AuthRequestData): String? {
        return try {
            val intentObj = JSONObject()
            // optString returns "" for a missing key, so this test effectively checks for blank.
            if (!json.optString("tid").isNullOrBlank()) {
                intentObj.put("tid", json.optString("tid"))
            }
            requestData.extras?.forEach { intentObj.put(it.key.toString(), it.value) }
            intentObj.toString()
        } catch (e: Exception) {
            null
        }
    }

    private fun buildRequestBody(
        json: JSONObject,
        requestData : AuthRequestData,
        priradorToken: String?,
        payload: JSONObject
    ): PostIntentRequestBody {
        // Sent channel names are request names, such as "GMAIL", and buildSdkAuthParams later
        // reads this mapped value from body.channel.
        val channel = mapChannel(json.optString("channel"))
        // Blank values become null here and in the other takeIf lines, so an empty field is sent
        // as absent, not as "".
        val countryCode = json.optString("countryCode").takeIf { it.isNotBlank() }

        val isSilentAuthEnabled =
            LongClawManager.merchantConfig?.merchant?.config?.isSilentAuthEnabled ?: false

        // Silent auth only applies to phone contacts when cellular data is available
        val isSNA = when {
            !isSilentAuthEnabled -> false
            // With silent auth enabled, a request with no mobile and no verified phone contact
            // still gets false.
            requestData.mobile == null && requestData.contactData?.verifiedContact?.contactType != ContactType.PHONE -> false
            else -> !requestData.hasDeliveryInfo() && DeviceInfo.instance.isCellularDataEnabled()
        }

        val biometricAvailable = LongClawManager.getDeviceInfoProvider().isBiometricAvailable()

        val email = json.optString("email").takeIf { it.isNotBlank() }
        // Sent as the string form of the app info's hasWhatsapp entry, and "" when the entry is
        // missing.
        val hasWhatsapp = LongClawManager.getDeviceInfoProvider().getAppInfo().optString("hasWhatsapp")
        val data = payload.toString()
        val type = json.optString("type") ?: ""
        val mobile = json.optString("mobile").takeIf { it.isNotBlank() }
        val identifierType = json.optString("identifierType") ?: ""
        // A null or blank token sends no token list; otherwise a one-element list.
        val priradorTokens = priradorToken?.takeIf { it.isNotBlank() }?.let { listOf(it) }
        // value is sent as-is, even when blank. The next line marks that case: value "" gives
        // isEncodedChallenge true, and "abc" gives false.
        val value = json.optString("value")
        val isEncodedChallenge = json.optString("value").isNullOrBlank()
        val requestid = json.optString("requestId").takeIf { it.isNotBlank() }
        // This is the request JSON's otpLength as a string, separate from the otpLength field that
        // execute stores from its parameter.
        val otplength = json.optString("otpLength").takeIf { it.isNotBlank() }
        val deliveryMethod = json.optString("deliveryChannel").takeIf { it.isNotBlank() }
        val expiry = json.optString("expiry").takeIf { it.isNotBlank() }
        val intent = buildIntentJson(json, requestData)
        // Read from LongClawManager at build time, so a token must already be set there for it to
        // be sent.
        val ottoken= LongClawManager.getToken()

        // iba and noSim are always true here. webAuthnFallback is not a constructor argument, and
        // execute sets it afterwards.
        return PostIntentRequestBody(
            channel = channel,
            email = email,
            hasWhatsapp = hasWhatsapp,
            identifierType = identifierType,
            data = data,
            mobile = mobile,
            countryCode = countryCode,
            isSilentAuthAllowed = isSNA,
            biometricAvailable = biometricAvailable,
            type = type,
            value = value,
            expiry = expiry,
            deliveryMethod = deliveryMethod,
            otplength = otplength,
            priradorTokens = priradorTokens,
            isEncodedChallenge = isEncodedChallenge,
            requestid = requestid,
            intent = intent,
            iba = true,
            ottoken = ottoken,
            noSim = true
        )
    }

    /**
     * Prefers client_id over clientId, and uses "failed_to_fetch" when a parameter is absent. For
     * example, "?nonce=n1&clientId=c2" gives nonce n1 and clientId c2. The scopes are always email
     * and public_profile, and the provider comes from the mapped channel.
     */
    private fun buildSdkAuthParams(intentUrl: String, channel: String): SdkAuthParams {
        val uri = Uri.parse(intentUrl)
        val nonce = uri.getQueryParameter("nonce") ?: "failed_to_fetch"
        val clientId = run {
            uri.getQueryParameter("client_id") ?: uri.getQueryParameter("clientId")
        } ?: "failed_to_fetch"
        val provider = AuthProvider.fromChannel(channel)

        return SdkAuthParams(nonce, clientId, provider, listOf("email", "public_profile"))
    }

    /**
     * Reads stateValue when called and posts it with the body. A failure and a success with null
     * data each give an INITIATE error result with isPollingRequired false. Every other result
     * carries a SessionInfo, a oneTap response or SDK parameters.
     */
    private suspend fun processIntentResponse(body: PostIntentRequestBody): PostIntentUseCaseResponse {
        val state = LongClawManager.stateValue
        return when (val response = repository.postIntent(state, body)) {

            is ApiResult.Success -> {
                // A 200-style success with no body is still reported as a 500 error.
                if (response.data == null) {
                    val errorCode = 500
                    val error = JSONObject().apply {
                        put("errorCode", errorCode)
                        put("errorMessage", "Could not get data from intent")
                    }
                    val priradorResponse = PriradorResponse(
                        responseType = PriradorEventType.INITIATE,
                        response = error,
                        statusCode = errorCode
                    )
                    PostIntentUseCaseResponse(
                        priradorResponse = priradorResponse,
                        isPollingRequired = false
                    )
                } else {
                    // Built once and shared by every non-oneTap branch below. A null uid becomes
                    // "" in SessionInfo, while the separate uid field keeps the raw value.
                    val timerSettings = response.data.quantumLeap.timerSettings
                    val sessionInfo = SessionInfo(
                        token = response.data.quantumLeap.channelAuthToken,
                        asId = response.data.quantumLeap.asId,
                        uid = response.data.quantumLeap.uid ?: "",
                        timerSettings = timerSettings
                    )

                    val isPollingRequired = response.data.quantumLeap.pollingRequired
                    // resetSession cleared authChannel at the start of execute; it now holds the
                    // returned channel.
                    LongClawManager.authChannel = response.data.quantumLeap.channel

                    when {
                        !isPollingRequired -> {
                            // Without polling, oneTap takes priority over the channel: no
                            // SessionInfo is returned, only the uid and the oneTap JSON.
                            if (response.data.oneTap != null) {
                                val responseJson = response.data.oneTap.toJson()
                                val priradorResponse = PriradorResponse(
                                    response = responseJson,
                                    responseType = PriradorEventType.ONETAP,
                                    statusCode = 200
                                )
                                PostIntentUseCaseResponse(
                                    priradorResponse = priradorResponse,
                                    uid = response.data.quantumLeap.uid,
                                    isPollingRequired = false
                                )
                            } else {

                                // Computed before the DEVICE check. For any other channel, this
                                // call also writes the communication mode into LongClawManager.
                                val priradorResponse = buildResponseForChannel(response.data)
                                // buildResponseForChannel returns null for DEVICE, so this result
                                // has no priradorResponse, and the intent is passed on as the
                                // passkey request.
                                if (response.data.quantumLeap.channel == "DEVICE") {
                                    val passkeyRequestStr = response.data.quantumLeap.intent
                                    PostIntentUseCaseResponse(
                                        priradorResponse = priradorResponse,
                                        tokenAsIdUIdAndTimerSettings = sessionInfo,
                                        passkeyRequestStr = passkeyRequestStr,
                                        isPollingRequired = false
                                    )
                                } else {
                                    // While isNativeSdkLogin is set, the intent link is parsed into
                                    // provider SDK parameters and not returned as an intent.
                                    if (LongClawManager.isNativeSdkLogin()) {
                                        // A missing intent becomes "", which has no query, so
                                        // nonce and clientId both fall back to "failed_to_fetch".
                                        val intentHref = response.data.quantumLeap.intent ?: ""
                                        val authParams = buildSdkAuthParams(intentHref, body.channel)
                                        PostIntentUseCaseResponse(
                                            priradorResponse = priradorResponse,
                                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                                            uid = response.data.quantumLeap.uid,
                                            sdkAuthParams = authParams,
                                            isPollingRequired = false
                                        )
                                    } else {
                                        // Builds the channel response again from the same data, so
                                        // setCommunicationMode runs a second time with the same
                                        // value.
                                        PostIntentUseCaseResponse(
                                            intent = response.data.quantumLeap.intent,
                                            priradorResponse = buildResponseForChannel(response.data),
                                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                                            isPollingRequired = false
                                        )
                                    }
                                }
                            }
                        }

                        else -> {
                            // SILENT_AUTH skips the channel response; the marker written to
                            // communicationMode stays unless a later step overwrites it.
                            val priradorResponse = if (response.data.quantumLeap.channel != "SILENT_AUTH") {
                                buildResponseForChannel(response.data)
                            } else {
                                LongClawManager.setCommunicationMode("SILENT_AUTH")
                                null
                            }

                            // In native SDK login, this branch applies to every polling channel,
                            // including SILENT_AUTH and DEVICE: SDK parameters are returned with
                            // polling on, and no intent is returned.
                            if (LongClawManager.isNativeSdkLogin()) {
                                val intentHref = response.data.quantumLeap.intent ?: ""
                                val authParams = buildSdkAuthParams(intentHref, body.channel)
                                PostIntentUseCaseResponse(
                                    priradorResponse = priradorResponse,
                                    tokenAsIdUIdAndTimerSettings = sessionInfo,
                                    uid = response.data.quantumLeap.uid,
                                    sdkAuthParams = authParams,
                                    isPollingRequired = true
                                )
                            } else {
                                // An absent intent is passed on as "", not null.
                                var intent = response.data.quantumLeap.intent ?: ""
                                when (response.data.quantumLeap.channel) {
                                    "SILENT_AUTH" -> {
                                        // Here priradorResponse comes from buildChannelResponse,
                                        // so this result carries a response even though the value
                                        // computed above is null. isSNA marks it for the caller.
                                        PostIntentUseCaseResponse(
                                            intent = intent,
                                            priradorResponse = buildChannelResponse(response.data.quantumLeap),
                                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                                            isPollingRequired = true,
                                            isSNA = true
                                        )
                                    }

                                    "DEVICE" -> {
                                        // A polling DEVICE result still reports isPollingRequired
                                        // false, and its priradorResponse is null because
                                        // buildResponseForChannel returns null for DEVICE.
                                        PostIntentUseCaseResponse(
                                            priradorResponse = priradorResponse,
                                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                                            passkeyRequestStr = intent,
                                            isPollingRequired = false
                                        )
                                    }

                                    else -> {
                                        PostIntentUseCaseResponse(
                                            intent = intent,
                                            priradorResponse = priradorResponse,
                                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                                            isPollingRequired = true
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            is ApiResult.Failure -> {
                // When error is null, the logged message is the text "null".
                val errorMessage = response.error.toString()
                PriradorLogger.instance.logDebugException(Throwable(errorMessage))
                // 500 applies when error is null or has no statusCode.
                val statusCode = response.error?.optInt("statusCode", 500) ?: 500
                val priradorResponse = PriradorResponse(
                    responseType = PriradorEventType.INITIATE,
                    response = response.error?.optJSONObject("response"),
                    statusCode = statusCode
                )
                PostIntentUseCaseResponse(
                    priradorResponse = priradorResponse,
                    isPollingRequired = false
                )
            }
        }
    }

    /**
     * Null input gives a 500 INITIATE error and DEVICE gives null. Any other channel sets
     * LongClawManager's communication mode from communicationMode, or "NA" when that is null.
     */
    private fun buildResponseForChannel(response: IntentResponse?): PriradorResponse? {
        // Every call in this class passes data already checked as non-null, so this branch is not
        // reached from here.
        if (response == null) {
            val errorCode = 500
            val error = JSONObject().apply {
                put("errorCode", errorCode)
                put("errorMessage", "Got null response from intent.")
            }

            return PriradorResponse(
                response = error,
                responseType = PriradorEventType.INITIATE,
                statusCode = errorCode
            )
        } else {
            return when (response.quantumLeap.channel) {
                "DEVICE" -> null
                else -> {
                    val channelType = when {
                        // Reverses mapChannel for native SDK flows: a channel containing
                        // "FACEBOOK" becomes "FACEBOOK_SDK", and any other becomes "GOOGLE_SDK".
                        LongClawManager.isNativeSdkLogin() -> when {
                            // The check is case-sensitive, so "GMAIL" becomes "GOOGLE_SDK", and so
                            // would any channel other than ones containing "FACEBOOK".
                            response.quantumLeap.channel.contains("FACEBOOK") -> "FACEBOOK_SDK"
                            else -> "GOOGLE_SDK"
                        }

                        else -> response.quantumLeap.channel
                    }
                    // This is a side effect on shared state, and it happens each time this method
                    // runs for a non-DEVICE channel.
                    LongClawManager.setCommunicationMode(response.quantumLeap.communicationMode ?: "NA")
                    // The first channel argument is the SDK name under native login, and the
                    // second is always the server's raw channel.
                    PriradorResponse.initiateSuccess(
                        response.quantumLeap.channelAuthToken,
                        channelType,
                        response.quantumLeap.channel,
                        response.quantumLeap.communicationMode,
                        otpLength
                    )
                }
            }
        }
    }

    /**
     * Order matters: the previous login and session state are cleared, then otpLength is
     * stored, and only then are the request body and responses built.
     */
    suspend fun execute(
        request: AuthRequestData,
        priradorToken: String?,
        otpLength: Int,
        isWebAuthnFallback: Boolean = false
    ): PostIntentUseCaseResponse {
        // Each call adds the request again, and nothing here removes it.
        LongClawManager.getDeviceInfoProvider().getListeners().add(request)
        // Polling from an earlier intent is stopped before any shared state is reset, so it cannot
        // act on the new session.
        flowFactory.loginUseCase.stopPolling()

        resetSession()
        this.otpLength = otpLength
        val json = request.toJson()
        // The payload is serialized into the body's data field as a JSON string.
        val payload = LongClawManager.getDeviceInfoProvider().buildPayload()
        val body = buildRequestBody(json, request, priradorToken, payload)

        if (isWebAuthnFallback) {
            body.webAuthnFallback = true
        }
        return processIntentResponse(body)
    }
}
