// Stand-in for PayU's OtpParser: the SMS the user lets the app read comes back as an activity
// result; the parser takes the OTP (4 to 8 digits) from it, or tells the callback that the user said no.
package com.payu.otpparser

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity

class OtpParser private constructor() {
    private var callback: OtpCallback? = null

    fun startListening(callback: OtpCallback) {
        this.callback = callback
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val message = data?.getStringExtra(EXTRA_SMS_MESSAGE)
        val otp = message?.let { Regex("\\b\\d{4,8}\\b").find(it)?.value }
        if (resultCode == Activity.RESULT_OK && otp != null) callback?.onOtpReceived(otp)
        else callback?.onUserDenied()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.any { it != 0 }) callback?.onUserDenied()
    }

    fun lifeCycleOnDestroy() {
        callback = null
    }

    companion object {
        const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
        private val parsers = java.util.WeakHashMap<ComponentActivity, OtpParser>()

        fun getInstance(activity: ComponentActivity): OtpParser? = parsers.getOrPut(activity) { OtpParser() }
    }
}
