package com.payu.otpparser

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import androidx.activity.ComponentActivity

/** Hears an OTP read from an SMS. */
interface OtpCallback {
    fun onOtpReceived(otp: String?)
}

/**
 * Reads OTPs from incoming SMS for an activity: while listening, the first 4 to 8 digit code of each
 * SMS received goes to the callback.
 */
class OtpParser private constructor(private val activity: ComponentActivity) {

    private var receiver: BroadcastReceiver? = null

    fun startListening(callback: OtpCallback) {
        stopListening()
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

    /** Stops listening and forgets this activity's parser. */
    fun lifeCycleOnDestroy() {
        stopListening()
        instances.remove(activity)
    }

    companion object {
        private val OTP = Regex("\\b\\d{4,8}\\b")
        private val instances = HashMap<ComponentActivity, OtpParser>()

        fun getInstance(activity: ComponentActivity): OtpParser? = instances.getOrPut(activity) { OtpParser(activity) }
    }
}
