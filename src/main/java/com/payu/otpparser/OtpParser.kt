package com.payu.otpparser

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Telephony
import androidx.activity.ComponentActivity

/** Hears an OTP read from an SMS. */
interface OtpCallback {
    fun onOtpReceived(otp: String?)
    fun onUserDenied() {}
}

/**
 * Reads OTPs from incoming SMS for an activity: while listening, the first 4 to 8 digit code of each
 * SMS received goes to the callback.
 */
class OtpParser private constructor(private val activity: ComponentActivity) {

    private var receiver: BroadcastReceiver? = null

    private var callback: OtpCallback? = null

    fun startListening(callback: OtpCallback) {
        stopListening()
        this.callback = callback
        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                for (message in Telephony.Sms.Intents.getMessagesFromIntent(intent).orEmpty()) {
                    OTP.find(message?.messageBody ?: "")?.let { callback.onOtpReceived(it.value) }
                }
            }
        }
        activity.registerReceiver(newReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED)
        receiver = newReceiver
    }

    private fun stopListening() {
        receiver?.let { activity.unregisterReceiver(it) }
        receiver = null
    }

    /** The SMS the user let the app read comes back as an activity result, or the user said no. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val otp = data?.getStringExtra(EXTRA_SMS_MESSAGE)?.let { OTP.find(it)?.value }
        if (resultCode == Activity.RESULT_OK && otp != null) callback?.onOtpReceived(otp) else callback?.onUserDenied()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) callback?.onUserDenied()
    }

    /** Stops listening and forgets this activity's parser. */
    fun lifeCycleOnDestroy() {
        stopListening()
        instances.remove(activity)
    }

    companion object {
        const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
        private val OTP = Regex("\\b\\d{4,8}\\b")
        private val instances = HashMap<ComponentActivity, OtpParser>()

        fun getInstance(activity: ComponentActivity): OtpParser? = instances.getOrPut(activity) { OtpParser(activity) }
    }
}
