/*
 * Helpers for the host app and device: a cached SHA-256 hash of the app's package name and signing
 * certificate, checks that a package is installed and enabled, launching a URI in another app, and
 * Base64 text encoding. The signature hash is computed once and kept in a process-wide field; the
 * other helpers hold no state.
 */
package com.prirador.v2.android.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal object AppUtils {


    /**
     * Blank means not yet computed or last attempt failed; failures leave it blank, so a later
     * call tries again.
     */
    private var cachedAppSignature = ""

    fun getAppSignatureHash(context: Context): String {
        if (cachedAppSignature.isNotBlank()) return cachedAppSignature

        val appContext = context.applicationContext
        val packageManager = appContext.packageManager
        val packageName = appContext.packageName

        try {
            // On API 28 and above, an app with several signers yields its current signers, while a
            // single-signer app yields its certificate history.
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val signingInfo = packageInfo.signingInfo!!
                if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
            } else {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!
            }
            val appCodes = mutableListOf<String>()

            for (signature in signatures) {
                try {
                    // add package name to signature
                    val appSignatureString = String.format(
                        "%s %s",
                        packageName,
                        signature.toCharsString()
                    )

                    // create sha256 hash
                    val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-256")
                    messageDigest.update(appSignatureString.toByteArray(Charset.forName("UTF-8")))
                    val hashSignature = messageDigest.digest()

                    // base64 encoded without padding or wrapping
                    val base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
                    appCodes.add(base64Hash)
                } catch (e: NoSuchAlgorithmException) {
                    // Any hashing failure aborts the whole call with an empty string and leaves
                    // the cache untouched.
                    return ""
                } catch (e: UnsupportedEncodingException) {
                    return ""
                }
            }

            // Only the first signer's hash is kept; an empty signature array leaves the cache
            // blank, so an empty string is returned.
            if (appCodes.isNotEmpty()) {
                // pick the first app code returned
                cachedAppSignature = appCodes[0]
            }

        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: UnsupportedOperationException) {
            return ""
        }

        return cachedAppSignature
    }

    /**
     * Returns the package's enabled flag, and false instead of throwing when the package is not
     * installed.
     */
    fun isAppEnabled(packageManager: PackageManager, pkg: String): Boolean {
        return try {
            packageManager.getApplicationInfo(
                pkg, 0
            ).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * True when either of the two package names is installed and enabled; the second is checked
     * only if the first gives false.
     */
    fun isWhatsAppInstalled(context: Context): Boolean {
        val packageManager: PackageManager = context.packageManager
        return isAppEnabled(packageManager, "com.whatsapp")
                || isAppEnabled(packageManager, "com.whatsapp.w4b")
    }

    /**
     * NEW_TASK lets the target start in its own task; failures such as no matching activity come
     * back as Result.failure instead of being thrown.
     */
    fun openUri(activity: Activity, uri: String, ): Result<Unit> {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Encodes the string's UTF-8 bytes with padding but no line breaks, so "ab" becomes "YWI=".
     */
    fun base64Encode(data: String):String{
        return Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP)
    }

}
