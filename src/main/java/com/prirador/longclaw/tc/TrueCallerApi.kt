package com.prirador.longclaw.tc

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CompletableDeferred

/** What the host asks Truecaller for: the scopes of the verification. */
data class PriradorTruecallerRequest(val scopes: List<String> = listOf("profile", "phone"))

/** A Truecaller verification that ended without a code. */
data class OTOAuthError(val errorCode: Int, val errorMessage: String?)

/** The authorization code of a Truecaller verification and the state it answers. */
data class OTOAuthData(val authorizationCode: String, val state: String)

interface TrueCallerResultListener {
    suspend fun startAuthentication(): CompletableDeferred<Pair<OTOAuthError?, OTOAuthData?>>
    fun onSuccess(data: OTOAuthData)
    fun onFailure(e: OTOAuthError)
    fun onVerificationRequired(e: OTOAuthError)
}

/** The Truecaller module, loaded by name (impl.PriradorTrueCallerManage). */
interface PriradorTrueCaller {
    val codeVerifier: String
    fun setTrueCallerResultListener(listener: TrueCallerResultListener)
    fun initTrueCaller(context: Context, request: PriradorTruecallerRequest, onReady: () -> Unit): Boolean
    fun onActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
    suspend fun getVerificationCode(state: String): String
    fun clear()
}
