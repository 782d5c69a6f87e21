/*
 * Receives the WhatsApp OTP broadcast and hands its intent to the reader of the WhatsAppOtpClient
 * last registered through setCallbackReference. The reader sends a parsed code to onOtpReceived
 * and a failure to onOtpError. If no client was registered, or it has been collected, the
 * broadcast is logged and dropped.
 */
package com.prirador.autoread.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prirador.autoread.utils.AutoReadLogger
import java.lang.ref.WeakReference

class PriradorAutoReadZeroTapReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        AutoReadLogger.instance.log("received zerotap broadcast from whatsapp")
        val client = callbackReference.get()

        if (client == null) {
            AutoReadLogger.instance.log("weak callback reference expired")
            return
        }
        val reader = client.reader

        reader.processOtpCode(
            intent,
            {
                client.onOtpReceived(it)
            },
            { code, exception ->
                client.onOtpError(code, exception)
            }
        )
    }

    companion object {
        // weakly held so the zero tap client can be collected while no broadcast is pending
        private var callbackReference: WeakReference<WhatsAppOtpClient> = WeakReference(null)

        /**
         * Each one-tap or zero-tap request replaces this reference, so only the most recent client
         * receives broadcasts.
         */
        @JvmSynthetic
        internal fun setCallbackReference(reference: WeakReference<WhatsAppOtpClient>) {
            callbackReference = reference
        }
    }
}
