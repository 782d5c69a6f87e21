/*
 * Listens for SMS retriever broadcasts and passes each AutoReadResult from SmsOtpReaderReceiver to
 * the callback. The constructor registers the receiver and then starts the retriever, so creating
 * the object is what starts listening. unregister stops it and can be called again safely because
 * it checks for null first.
 */
package com.prirador.autoread.main

import android.content.Context
import android.os.Build
import com.prirador.autoread.model.AutoReadResult

internal class SmsRetrieverHelper(
    private val context: Context,
    private val callback: ((AutoReadResult) -> Unit)
) {

    private var receiver: SmsOtpReaderReceiver? = null

    init {
        registerReceiver()
        startRetriever()
    }

    private fun registerReceiver() {
        if (receiver != null) {
            return
        }

        receiver = SmsOtpReaderReceiver {
            callback(it)
        }

        try {
            // newer platforms require an explicit export flag on receiver registration
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    receiver,
                    SmsOtpReaderReceiver.createIntentFilter(),
                    "com.google.android.gms.auth.api.phone.permission.SEND",
                    null,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(
                    receiver,
                    SmsOtpReaderReceiver.createIntentFilter(),
                    "com.google.android.gms.auth.api.phone.permission.SEND",
                    null
                )
            }
        } catch (error: Exception) {
            // If registration fails, receiver stays null and unregister skips it. The retriever is
            // still started.
            receiver = null
        }
    }

    private fun startRetriever() {
        com.google.android.gms.auth.api.phone.SmsRetriever.getClient(context)
            .startSmsRetriever()
            .addOnFailureListener {
                onRetrieverFailure(it)
            }
    }

    private fun onRetrieverFailure(e: Exception) {
        // The caller gets the exception message, or a fixed text when there is none, and the
        // receiver is then removed.
        val error: String = e.message ?: "Runtime Error: Failed to initialize SMS retriever"
        callback(AutoReadResult(exception = error))
        unregister()
    }

    fun unregister() {
        // The field is copied to a local so the null check covers the call. The field is cleared
        // in finally even when unregistering throws.
        val receiver = receiver
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
            } finally {
                this.receiver = null
            }
        }
    }
}
