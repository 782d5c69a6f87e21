/*
 * This process-wide object keeps at most one connectivity receiver registered. A second
 * registerReceiver call does nothing until unRegisterReceiver clears the field.
 */
package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.payu.ui.model.utils.ViewUtils

/**
 * Watches connectivity while the checkout is offline: once the network is back, the "no internet"
 * snack bar goes.
 */
object NetworkManager {

    private var receiver: BroadcastReceiver? = null

    @Suppress("DEPRECATION")
    fun registerReceiver(context: Context) {
        if (receiver != null) return
        val newReceiver = object : BroadcastReceiver() {
            // Fires on every connectivity change. Only a regained connection removes the snack
            // bar; a lost connection leaves it showing.
            override fun onReceive(context: Context, intent: Intent?) {
                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()
                }
            }
        }
        // CONNECTIVITY_ACTION is a system broadcast, so the receiver still gets it even though it
        // is not exported.
        context.registerReceiver(newReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED)
        receiver = newReceiver
    }

    fun unRegisterReceiver(context: Context) {
        receiver?.let { context.unregisterReceiver(it) }
        // Clearing the field lets the next registerReceiver call register a new receiver.
        receiver = null
    }
}
