// Stands in for the Facebook and Google sign-in SDK modules (sign-in services): the account signed in
// on this device (`signedInAccount`) answers the login with a token bound to the request's nonce.
package com.prirador.authfusion

import android.content.Context
import java.security.MessageDigest
import org.json.JSONObject

abstract class SocialSdkHandler(private val context: Context, private val provider: String) : AuthFusionManager() {

    fun startLogin(params: JSONObject, callback: (JSONObject) -> Unit) {
        val account = signedInAccount
        val result = JSONObject().put("provider", provider).put("clientId", params.optString("clientId"))
        if (account == null) {
            result.put("success", false).put("errorMessage", "No $provider account signed in on this device")
        } else {
            val token = MessageDigest.getInstance("SHA-256")
                .digest("$provider|$account|${params.optString("nonce")}|${context.packageName}".toByteArray())
                .joinToString("") { "%02x".format(it) }
            result.put("success", true).put("account", account).put("nonce", params.optString("nonce")).put("token", token)
        }
        log { result.toString() }
        callback(result)
    }

    companion object {
        /** The account the device's provider app is signed in with; null when none. */
        @Volatile var signedInAccount: String? = null
    }
}

class FacebookSdkHandler(context: Context) : SocialSdkHandler(context, "FACEBOOK")

class GoogleSdkHandler(context: Context) : SocialSdkHandler(context, "GOOGLE")
