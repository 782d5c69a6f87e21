/*
 * Carries provider sign-in parameters and serializes them with toJson. permissions is not written,
 * and channelType is stored as the AuthProvider value itself, so its string form comes from the
 * enum's toString when the JSON is rendered.
 */
package com.prirador.v2.android.sdk.dto

import org.json.JSONObject

data class SdkAuthParams(
    val nonce: String,
    val clientId: String,
    val channelType: AuthProvider,
    val permissions: List<*>,
    val authorizedAccounts: Boolean = false,
    val autoSelectable: Boolean = true,
    val verifiedPhone: Boolean = true,
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("nonce", nonce)
        json.put("clientId", clientId)
        json.put("channelType", channelType)
        json.put("authorizedAccounts", authorizedAccounts)
        json.put("autoSelectable", autoSelectable)
        json.put("verifiedPhone", verifiedPhone)
        return json
    }
}
