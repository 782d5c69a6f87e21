/*
 * Gives the SDK one shared TrueCallerOAuth, exposed as PriradorTrueCaller. The expected order is
 * to set the listener, then call initTrueCaller, which checks that the Truecaller app is
 * installed, keeps the activity weakly and stores the request. getVerificationCode then starts the
 * consent screen with an S256 challenge derived from codeVerifier. The host forwards
 * onActivityResult, which maps the answer to one listener callback or returns false. clear drops
 * the activity and makes a fresh verifier for the next verification.
 */
package com.prirador.longclaw.tc.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.prirador.longclaw.tc.OTOAuthData
import com.prirador.longclaw.tc.OTOAuthError
import com.prirador.longclaw.tc.PriradorTrueCaller
import com.prirador.longclaw.tc.PriradorTruecallerRequest
import com.prirador.longclaw.tc.TrueCallerResultListener
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.security.SecureRandom

/** The Truecaller module's entry, loaded by name by the SDK. */
object PriradorTrueCallerManage {
    /**
     * A single instance, so the listener, activity, request and verifier are shared by every
     * caller of getInstance.
     */
    private val trueCaller = TrueCallerOAuth()

    fun getInstance(): PriradorTrueCaller = trueCaller
}

/**
 * Hands the verification to the Truecaller app (an OAuth consent with a PKCE code challenge for the
 * state) and turns the app's answer into the listener's result.
 */
internal class TrueCallerOAuth : PriradorTrueCaller {
    private var listener: TrueCallerResultListener? = null
    /**
     * Held weakly so this object does not keep the activity alive. get() returns null once the
     * activity is collected.
     */
    private var activity: WeakReference<Activity> = WeakReference(null)
    private var request = PriradorTruecallerRequest()

    /**
     * Created with the object and replaced only by clear. Under PKCE the verifier itself is what
     * later redeems the code issued against its challenge.
     */
    override var codeVerifier: String = newVerifier()
        private set

    override fun setTrueCallerResultListener(listener: TrueCallerResultListener) {
        this.listener = listener
    }

    /** False when the Truecaller app is not on the device. */
    override fun initTrueCaller(context: Context, request: PriradorTruecallerRequest, onReady: () -> Unit): Boolean {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which is
            // reported as false before any state changes.
            context.packageManager.getPackageInfo(TRUECALLER_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        // A non-Activity context stores an empty reference, and getVerificationCode will throw
        // later.
        activity = WeakReference(context as? Activity)
        this.request = request
        onReady()
        return true
    }

    override suspend fun getVerificationCode(state: String): String {
        // This throws when initTrueCaller was given no Activity or the activity has since been
        // collected.
        val host = activity.get() ?: throw IllegalStateException("Truecaller verification needs the host activity")
        // The challenge is the unpadded base64url SHA-256 of the verifier, matching the "S256"
        // method sent below.
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        val consent = Intent(ACTION_AUTHORIZE).setPackage(TRUECALLER_PACKAGE)
            .putExtra("state", state)
            .putExtra("code_challenge", challenge)
            .putExtra("code_challenge_method", "S256")
            .putExtra("scope", request.scopes.joinToString(" "))
            .putExtra("client_package", host.packageName)
        // The answer returns through the host activity's onActivityResult with REQUEST_CODE, and
        // the host must pass it on to this object's onActivityResult.
        host.startActivityForResult(consent, REQUEST_CODE)
        // This returns the caller's state at once, not a code. The authorization code arrives
        // later through the listener.
        return state
    }

    override fun onActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returning false tells the host the result was not handled: either it belongs to another
        // request or no listener is set, in which case it is dropped.
        if (requestCode != REQUEST_CODE) return false
        val listener = listener ?: return false
        val code = data?.getStringExtra("code")
        when {
            // Success needs both RESULT_OK and a code. A missing state becomes an empty string.
            resultCode == Activity.RESULT_OK && code != null -> listener.onSuccess(OTOAuthData(code, data.getStringExtra("state").orEmpty()))
            // verification_required is checked only when no usable code came back.
            data?.getBooleanExtra("verification_required", false) == true ->
                listener.onVerificationRequired(OTOAuthError(data.getIntExtra("error_code", 0), data.getStringExtra("error_message")))
            else -> listener.onFailure(OTOAuthError(data?.getIntExtra("error_code", ERROR_USER_DENIED) ?: ERROR_USER_DENIED,
                data?.getStringExtra("error_message") ?: "User denied the verification"))
        }
        return true
    }

    /** A new verifier for the next verification; the host activity is let go. */
    override fun clear() {
        activity = WeakReference(null)
        codeVerifier = newVerifier()
    }

    companion object {
        const val TRUECALLER_PACKAGE = "com.truecaller"
        const val ACTION_AUTHORIZE = "com.truecaller.oauth.AUTHORIZE"
        const val REQUEST_CODE = 0x7C
        const val ERROR_USER_DENIED = 2

        private fun newVerifier(): String {
            // 32 random bytes give a 43-character unpadded base64url verifier.
            val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }
}
