/*
 * Receives the SMS Retriever broadcast and turns it into exactly one AutoReadResult per matching
 * intent. A SUCCESS status yields the first OTP-like digit run as tokenId, or an error when none
 * is found. A TIMEOUT and any other status yield error text instead. createIntentFilter supplies
 * the filter to register the receiver with.
 */
package com.prirador.autoread.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.prirador.autoread.model.AutoReadResult

/**
 * Reads the OTP out of the SMS that the SMS Retriever hands over: the first run of 4 to 8 digits.
 */
internal class SmsOtpReaderReceiver(private val callback: (AutoReadResult) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val status = intent.extras?.getParcelable<Status>(SmsRetriever.EXTRA_STATUS)
        // A missing status extra makes statusCode null, which falls to the else branch and reports
        // "null".
        when (status?.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = intent.extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
                // find returns the leftmost match: "Code 482913 valid 10 min" gives "482913", and
                // "10" is too short to count.
                val otp = OTP.find(message)?.value
                callback(if (otp != null) AutoReadResult(tokenId = otp) else AutoReadResult(exception = "No OTP found in the SMS."))
            }
            CommonStatusCodes.TIMEOUT -> callback(AutoReadResult(exception = "Timed out waiting for the SMS."))
            else -> callback(AutoReadResult(exception = "SMS retriever failed with status ${status?.statusCode}."))
        }
    }

    companion object {
        /**
         * The lookarounds stop a longer digit run from being cut: "1234567890" matches nothing
         * rather than its first eight digits.
         */
        private val OTP = Regex("(?<!\\d)\\d{4,8}(?!\\d)")

        fun createIntentFilter(): IntentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
    }
}
