/*
 * Single app-wide entry point for reading OTPs, either from SMS through one SmsRetrieverHelper or
 * from WhatsApp through one lazily built WhatsAppOtpClient. That one client serves both the
 * one-tap and the zero-tap requests. WhatsApp results are turned into an AutoReadResult that
 * carries the token on success and an error text otherwise.
 */
package com.prirador.autoread.main

import android.content.Context
import com.prirador.autoread.model.AutoReadResult
import com.prirador.autoread.utils.AutoReadLogger

object AutoReadManager {

    private var smsRetrieverHelper: SmsRetrieverHelper? = null
    private val clientLazy = lazy {
        WhatsAppOtpClient()
    }
    private val client by clientLazy

    fun initSmsRetriever(context: Context, callback: ((AutoReadResult) -> Unit)) {
        // Only the first helper is kept. Later calls, and their callbacks, are ignored until stop
        // clears it.
        if (smsRetrieverHelper != null) {
            return
        }

        smsRetrieverHelper = SmsRetrieverHelper(context) {
            callback(it)
        }
    }

    fun startOneTapRead(context: Context, callback: ((AutoReadResult) -> Unit)) {
        // The client checks support once and caches the answer, so an unsupported device gets this
        // error at once, with no handshake.
        if (!client.isSupported(context)) {
            callback(AutoReadResult(exception = "Handshake with WhatsApp not supported."))
            return
        }

        client.requestOneTap(context) {
            // A success that has no token counts as a failure. The error text falls back to a
            // generic message when the SDK gave none.
            if (it.isSuccess && it.token != null) {
                AutoReadLogger.instance.log(it.toString())
                callback(AutoReadResult(tokenId = it.token))
            } else {
                AutoReadLogger.instance.log(it.error)
                callback(AutoReadResult(exception = it.error ?: "Could not complete operation."))
            }
        }
    }

    fun startZeroTapRead(context: Context, callback: ((AutoReadResult) -> Unit)) {
        if (!client.isSupported(context)) {
            callback(AutoReadResult(exception = "Handshake with WhatsApp not supported."))
            return
        }

        client.requestZeroTap(context) {
            if (it.isSuccess && it.token != null) {
                AutoReadLogger.instance.log(it.toString())
                callback(AutoReadResult(tokenId = it.token))
            } else {
                AutoReadLogger.instance.log(it.error)
                callback(AutoReadResult(exception = it.error ?: "Could not complete operation."))
            }
        }
    }

    /**
     * Removes the SMS receiver so that a later initSmsRetriever starts a fresh helper. The
     * WhatsApp client is left as it is.
     */
    fun stop() {
        smsRetrieverHelper?.unregister()
        smsRetrieverHelper = null
    }
}
