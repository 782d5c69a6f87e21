/*
 * Kotlin data classes for the JSON of the auth endpoints: the state and merchant config replies,
 * the intent request and reply, and the transaction status reply. OneTap is kept as an open map
 * and turned into a JSONObject when needed. Nullability differs field by field, so check each type
 * before reading a value.
 */
package com.prirador.v2.android.sdk.network.model

import org.json.JSONObject

/** GET /v2/state. */
data class StateApiResponse(val state: String?)

/** GET /v2/lp/merchant/config/{state}. */
data class MerchantConfigResponse(val channelConfig: List<ChannelConfig>?, val merchant: Merchant?)

/**
 * Both the settings object and its silent-auth flag are nullable, so a check must handle either
 * being null, e.g. merchant?.config?.isSilentAuthEnabled == true.
 */
data class Merchant(val config: MerchantSettings?)

data class MerchantSettings(val isSilentAuthEnabled: Boolean?)

/**
 * One identifier type with the channels offered for it; MerchantConfigResponse holds a list of
 * these.
 */
data class ChannelConfig(val identifierType: String?, val channel: List<Channel>?)

data class Channel(val type: String?, val name: String?)

/**
 * Both values are nullable Longs.
 */
data class TimerSettings(val timeout: Long?, val interval: Long?)

/**
 * channelAuthToken and channel are non-null, and pollingRequired is a plain Boolean, so it always
 * has a value.
 */
data class QuantumLeap(
    val channelAuthToken: String,
    val channel: String,
    val communicationMode: String?,
    val timerSettings: TimerSettings?,
    val asId: String?,
    val uid: String?,
    val pollingRequired: Boolean,
    val intent: String?
)

/** The user the server verified, as it sends it; handed to the host as a JSON object. */
class OneTap : LinkedHashMap<String, Any?>() {
    /**
     * Builds a new JSONObject from the map's current entries on each call.
     */
    fun toJson(): JSONObject = JSONObject(this)
}

/** POST /v3/lp/user/transaction/intent/{state}. */
data class IntentResponse(val quantumLeap: QuantumLeap, val oneTap: OneTap?)

data class User(val uid: String)

/**
 * communicationDelivered is a plain Boolean and user is non-null; the other fields may be null.
 */
data class AuthDetail(
    val status: String?,
    val communicationMode: String?,
    val channel: String?,
    val communicationDelivered: Boolean,
    val errorDetails: String?,
    val token: String?,
    val user: User
)

/** Status, silent-auth status, OTP and code replies. */
data class TransactionStatusResponse(val authDetail: AuthDetail, val oneTap: OneTap?, val quantumLeap: QuantumLeap?)

/** The body of POST /v3/lp/user/transaction/intent/{state}. */
data class PostIntentRequestBody(
    val channel: String,
    val email: String?,
    val hasWhatsapp: String,
    val identifierType: String,
    val data: String,
    val mobile: String?,
    val countryCode: String?,
    val isSilentAuthAllowed: Boolean,
    val biometricAvailable: Boolean,
    val type: String,
    val value: String,
    val expiry: String?,
    val deliveryMethod: String?,
    val otplength: String?,
    val priradorTokens: List<String>?,
    val isEncodedChallenge: Boolean,
    val requestid: String?,
    val intent: String?,
    val iba: Boolean,
    val ottoken: String,
    val noSim: Boolean,
    var webAuthnFallback: Boolean = false
)
