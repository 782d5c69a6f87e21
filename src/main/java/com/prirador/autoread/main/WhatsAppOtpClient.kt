/*
 * Wraps the WhatsApp OTP SDK. A request stores the caller's callback, sends the handshake intent
 * and registers this client with PriradorAutoReadZeroTapReceiver so the broadcast can find its way
 * back. One-tap and zero-tap follow the same steps here. The receiver later calls onOtpReceived or
 * onOtpError, and each turns the outcome into an OtpResult for the stored callback.
 */
package com.prirador.autoread.main

import android.content.Context
import com.prirador.autoread.utils.AutoReadLogger
import com.prirador.autoread.utils.OtpResult
import java.lang.ref.WeakReference

internal class WhatsAppOtpClient {

    private val handshaker = com.whatsapp.otp.android.sdk.WhatsAppOtpHandler()
    private val readerLazy = lazy {
        com.whatsapp.otp.android.sdk.WhatsAppOtpIncomingIntentHandler()
    }
    /**
     * Holds only the latest request's callback, because a newer request replaces it. Results that
     * arrive while it is null are dropped.
     */
    private var callback: ((OtpResult) -> Unit)? = null
    /**
     * Cached after the first check, so installing or removing WhatsApp later is not seen by this
     * instance.
     */
    private var supported: Boolean? = null

    val reader by readerLazy

    fun requestOneTap(context: Context, callback: ((OtpResult) -> Unit)?) {
        AutoReadLogger.instance.log("handshaking with whatsapp for onetap otp read")
        this.callback = callback
        handshaker.sendOtpIntentToWhatsApp(context)
        // the code arrives as a broadcast, as for zero tap
        PriradorAutoReadZeroTapReceiver.setCallbackReference(WeakReference(this))
    }

    fun requestZeroTap(context: Context, callback: ((OtpResult) -> Unit)?): Boolean {
        AutoReadLogger.instance.log("handshaking with whatsapp for zerotap otp read")
        this.callback = callback
        handshaker.sendOtpIntentToWhatsApp(context)
        // the zero tap result arrives as a broadcast, so the receiver needs a way back to this client
        PriradorAutoReadZeroTapReceiver.setCallbackReference(WeakReference(this))
        return true
    }

    fun isSupported(context: Context): Boolean {
        if (supported == null) {
            supported = handshaker.isWhatsAppInstalled(context)
        }

        return supported!!
    }

    fun onOtpError(code: com.whatsapp.otp.android.sdk.enums.WhatsAppOtpError?, e: Exception?) {
        // With both parts present, the message is the error name, a newline, then the exception
        // text. With neither present, it is empty.
        val errorMessage = buildString {
            if (code != null) {
                append(code.name)
                appendLine()
            }
            if (e != null && e.message != null) {
                append(e.message)
            }
        }

        AutoReadLogger.instance.log("whatsapp otp error: $errorMessage")
        callback?.invoke(OtpResult(false, null, errorMessage).withCode(0))
    }

    fun onOtpReceived(otp: String) {
        AutoReadLogger.instance.log("whatsapp otp received")
        callback?.invoke(OtpResult(true, otp, null))
    }
}
