/*
 * Builds a JSON snapshot of the device's network state: the active transport and, when the SIM is
 * ready, the carrier of the default data subscription and whether mobile data is on. The companion
 * object's helpers need no instance. isMobileDataEnabled picks the data-subscription
 * TelephonyManager and asks checkDataEnabled, which falls back to the cellular-transport check
 * when the telephony query throws. buildNetworkInfo, reached through getNetworkInfo, reuses both
 * helpers and adds getTransportType. Failures in the checks are reported to LongClawManager as
 * native_exception events instead of being thrown.
 */
package com.prirador.v2.android.sdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.prirador.v2.android.sdk.main.LongClawManager
import org.json.JSONArray
import org.json.JSONObject

class NetworkInfoCollector(
    private val context: Context
) {

    companion object TelephonyHelper {
        /**
         * Checks if mobile transport (cellular) is currently active for the system default network.
         * This is a lightweight check using only ACCESS_NETWORK_STATE permission.
         *
         * @return true if cellular transport is the active network, false otherwise
         */
        private fun isMobileTransportActive(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return try {
                // The elvis returns false from the whole function, not just from the try block,
                // when there is no default network or it has no capabilities.
                val network = connectivityManager.activeNetwork ?: return false
                val caps = connectivityManager.getNetworkCapabilities(network) ?: return false

                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            } catch (exception: Exception) {
                // The exception is reported but not rethrown, so a failed query reads the same as
                // having no cellular transport.
                LongClawManager.sendNativeEvent(
                    event = "native_exception",
                    data = JSONObject().apply {
                        put("error_message", exception.message ?: "something went wrong")
                        put("exception", exception.toString())
                    }
                )
                false
            }
        }

        /**
         * Returns the TelephonyManager bound to the default data subscription,
         * or the default TelephonyManager if that cannot be created.
         */
        fun getDataTelephonyManager(context: Context): TelephonyManager {
            val base = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Any failure while binding to the default data subscription is caught by runCatching,
            // and the unbound manager is returned instead of an error.
            return runCatching { base.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId()) }
                .getOrNull()
                ?: base
        }

        fun checkDataEnabled(dataTm: TelephonyManager, context: Context): Boolean {
            return try {
                // On API 26+ the mobile-data setting is read. Older releases only expose the live
                // connection state, so there an enabled but currently disconnected line also
                // reports false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dataTm.isDataEnabled
                } else {
                    @Suppress("DEPRECATION")
                    dataTm.dataState == TelephonyManager.DATA_CONNECTED
                }
            } catch (exception: Exception) {
                LongClawManager.sendNativeEvent(
                    event = "native_exception",
                    data = JSONObject().apply {
                        put("error_message", exception.message ?: "something went wrong")
                        put("exception", exception.toString())
                    }
                )
                // If the telephony query throws, whether the default network is cellular stands in
                // for the setting.
                isMobileTransportActive(context)
            }
        }

        /**
         * Mobile data enabled check.
         *
         * Uses the TelephonyManager of the default data subscription, so the check targets
         * the subscription that actually carries Internet.
         *
         * Falls back to isMobileTransportActive() when the TelephonyManager check fails.
         *
         * @return true if mobile data is enabled or mobile transport is active, false otherwise.
         */
        fun isMobileDataEnabled(context: Context): Boolean {
            val dataTm = getDataTelephonyManager(context)
            return checkDataEnabled(dataTm, context)
        }
    }

    private fun buildNetworkInfo(): JSONObject {
        val json = JSONObject()

        json.put("currentTransportType", getTransportType())

        val telephonyManager = getDataTelephonyManager(context)

        // Carrier fields and the data flag are added only for a ready SIM. Otherwise only
        // isSimInserted "false" joins the transport type.
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = telephonyManager.networkOperatorName ?: ""
            val isoCountryCode = telephonyManager.simCountryIso ?: ""
            var operatorCode = ""

            // The registered network's operator code is preferred. The SIM's own operator code is
            // used when that code is empty or the lookup throws.
            try {
                @Suppress("DEPRECATION")
                val networkOperator = telephonyManager.networkOperator ?: ""
                if (networkOperator.isNotEmpty()) {
                    operatorCode = networkOperator
                } else {
                    @Suppress("DEPRECATION")
                    operatorCode = telephonyManager.simOperator
                }
            } catch (exception: Exception) {
                @Suppress("DEPRECATION")
                operatorCode = telephonyManager.simOperator
            }

            // The check runs on every API level, but the result is written only on API 26+, where
            // it reflects the setting rather than the connection state.
            val mobileDataEnabled = checkDataEnabled(telephonyManager, context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                json.put(
                    "isMobileNetworkEnabled",
                    mobileDataEnabled.toString()
                )
            }
            // Flags are stored as the strings "true" and "false", not as JSON booleans.
            json.put("isSimInserted", "true")

            val carrierArray = JSONArray()
            try {
                val carrier = JSONObject().apply {
                    put("carrierName", carrierName)
                    put("isoCountryCode", isoCountryCode)
                    // The operator code is the MCC (first three digits) followed by the MNC. For
                    // "310260", mobileCountryCode is "310" and mobileNetworkCode is "260". A code
                    // shorter than three characters makes substring throw, and carriers then stays
                    // an empty array.
                    put("mobileNetworkCode", operatorCode.substring(3))
                    put("mobileCountryCode", operatorCode.substring(0, 3))
                }

                carrierArray.put(carrier)
            } catch (exception: Exception) {
                PriradorLogger.instance.logException(exception)
            }
            json.put("carriers", carrierArray)
        } else {
            json.put("isSimInserted", "false")
        }

        return json
    }

    /**
     * Determines the currently active transport type
     * Returns: "WiFi", "Ethernet", "Mobile Data", "LoWPAN", "No internet connection", or "Unknown"
     */
    private fun getTransportType(): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNet = connectivityManager.activeNetwork ?: return "No internet connection"

        val caps = connectivityManager.getNetworkCapabilities(activeNet)
            ?: return "No internet connection"

        // Checks run in a fixed priority order, so a network with both Wi-Fi and cellular
        // transports reports "WiFi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile Data"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> "LoWPAN"
            else -> "Unknown"
        }
    }

    fun getNetworkInfo() = buildNetworkInfo()
}
