/*
 * Reads and writes single strings in a private SharedPreferences file reached through the
 * application context held by AppContextHolder. It also answers whether the active network carries
 * Wi-Fi, cellular or Ethernet.
 */
package com.payu.payuanalytics.analytics.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.payu.payuanalytics.analytics.manager.AppContextHolder

/**
 * Strings kept in the app's private preferences file of the given name.
 */
class FileKeyValueStore(private val fileName: String?) {

    private fun preferences() =
        AppContextHolder.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * A missing key and a stored null both read as the empty string, so an unset key looks the
     * same as an empty value.
     */
    fun getString(key: String): String = preferences().getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        // apply() writes to disk in the background, but the next getString on this file already
        // sees the new value.
        preferences().edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences().edit().remove(key).apply()
    }

    fun isNetworkAvailable(): Boolean {
        val connectivity = AppContextHolder.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        // A network with only some other transport, such as Bluetooth, counts as unavailable.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
}
