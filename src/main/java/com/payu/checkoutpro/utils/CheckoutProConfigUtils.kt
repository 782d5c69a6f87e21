/*
 * Loads and applies checkout configuration. getValidStoredConfig reads a JSON config from the
 * "CheckoutProPreference" private shared preferences and returns it only while its "app_version"
 * equals the host app's versionName; when the versions differ it deletes the stored entry.
 * applyMerchantConfig copies key/value entries from a server response onto a
 * PayUCheckoutProConfig. The two methods share no state and do not call each other, so they can be
 * called in any order.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import org.json.JSONArray
import org.json.JSONObject

object CheckoutProConfigUtils {

    /**
     * Returns null when nothing is stored and when the version check fails; otherwise it returns a
     * JSONObject parsed from the stored string. Text that is not valid JSON, or JSON without
     * "app_version", makes the JSONObject constructor or getString throw JSONException to the
     * caller.
     */
    fun getValidStoredConfig(context: Context): JSONObject? {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(PayUCheckoutProConstants.SHARED_PREFERENCE_KEY,
            Context.MODE_PRIVATE
        )

        sharedPreferences.getString(PayUCheckoutProConstants.SP_CONFIG_KEY, null)?.let { storedConfigString: String ->
            val storedConfigJSON = JSONObject(storedConfigString)
            val sdkVersionInPref = storedConfigJSON.getString("app_version")
            // If the package lookup throws NameNotFoundException, the version falls back to an
            // empty string instead of propagating the exception.
            val sdkVersion: String? = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }

            // Kotlin's String.equals returns false for a null argument, so a null versionName
            // counts as a mismatch. Example: stored "2.1.0" with installed "2.1.0" returns the
            // config, while stored "2.0.9" with installed "2.1.0" clears it and returns null.
            return if (sdkVersionInPref.equals(sdkVersion, ignoreCase = true)) {
                // The string is parsed again instead of returning storedConfigJSON, so the caller
                // receives a separate object.
                JSONObject(storedConfigString)
            } else {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. After a mismatch, later calls find no key and return null until a
                // new config is stored.
                sharedPreferences.edit().run {
                    remove(PayUCheckoutProConstants.SP_CONFIG_KEY)
                    apply()
                }
                null
            }
        }
        return null
    }

    /**
     * A null response or a null config makes this a no-op. Each element of the "result" array is
     * an object with "key" and "value". A matching key overwrites one config property, unknown
     * keys are ignored, and if a key repeats, the later entry wins. getJSONArray throws
     * JSONException when "result" is absent.
     */
    fun applyMerchantConfig(response: JSONObject?, config: PayUCheckoutProConfig?) {
        response?.let {
            it.getJSONArray(PayUCheckoutProConstants.CONFIG_RESPONSE_KEY)?.let { configArray: JSONArray ->
                for (i in 0 until configArray.length()) {
                    val configJSON =
                        configArray.getJSONObject(i)
                    config?.run {
                        // get("key") returns Any, and == uses equals, so only a String equal to
                        // the literal matches.
                        if (configJSON.get("key") == "merchantName") {
                            // toString accepts any JSON type, so a JSON null arrives here as the
                            // text "null". The colour fields below behave the same way.
                            merchantName = configJSON.get("value").toString()
                        }
                        if (configJSON.get("key") == "merchantLogo") {
                            merchantLogoUrl = configJSON.get("value").toString()
                        }
                        if (configJSON.get("key") == "autoApprove") {
                            // Boolean settings must arrive as JSON strings: a JSON boolean fails
                            // the String cast with ClassCastException. toBoolean maps "true" in
                            // any letter case to true and any other text to false. Example: "TRUE"
                            // gives true, and "yes" gives false.
                            autoApprove = (configJSON.get("value") as String).toBoolean()
                        }
                        if (configJSON.get("key") == "autoSelectOtp") {
                            autoSelectOtp = (configJSON.get("value") as String).toBoolean()
                        }
                        if (configJSON.get("key") == "showExitConfirmationOnPaymentScreen") {
                            showExitConfirmationOnPaymentScreen =
                                (configJSON.get("value") as String).toBoolean()
                        }
                        if (configJSON.get("key") == "showExitConfirmationOnCheckoutScreen") {
                            showExitConfirmationOnCheckoutScreen =
                                (configJSON.get("value") as String).toBoolean()
                        }
                        if (configJSON.get("key") == "showToolbar") {
                            showCbToolbar = (configJSON.get("value") as String).toBoolean()
                        }
                        if (configJSON.get("key") == "merchantSmsPermission") {
                            merchantSmsPermission = (configJSON.get("value") as String).toBoolean()
                        }
                        if (configJSON.get("key") == "merchantResponseTimeout") {
                            // The value must also be a string here, and toInt throws
                            // NumberFormatException for text such as "30s".
                            merchantResponseTimeout =
                                (configJSON.get("value") as String).toInt()
                        }
                        if (configJSON.get("key") == "waitingTime") {
                            waitingTime = (configJSON.get("value") as String).toInt()
                        }
                        if (configJSON.get("key") == "paymentModesOrder") {
                            // The value is JSON array text, and each of its objects names a
                            // PaymentType constant under "paymentType". valueOf is case-sensitive
                            // and throws IllegalArgumentException for an unknown name, which stops
                            // the loop and leaves later entries unapplied.
                            val configValue =
                                JSONArray(configJSON.get("value") as String)
                            val modesOrder: ArrayList<PaymentMode> =
                                ArrayList()
                            for (j in 0 until configValue.length()) {
                                val modeJson =
                                    configValue.getJSONObject(j)
                                modesOrder.add(
                                    PaymentMode(
                                        PaymentType.valueOf(
                                            modeJson.getString(
                                                "paymentType"
                                            )
                                        )
                                    )
                                )
                            }
                            // The list is replaced rather than merged, so the array's order
                            // becomes the payment mode order.
                            paymentModesOrder = modesOrder
                        }
                        if (configJSON.get("key") == "primaryColor") {
                            primaryColor = configJSON.get("value").toString()
                        }
                        if (configJSON.get("key") == "primaryColorDark") {
                            primaryColorDark = configJSON.get("value").toString()
                        }
                        if (configJSON.get("key") == "primaryColorAccent") {
                            primaryColorAccent = configJSON.get("value").toString()
                        }
                        if (configJSON.get("key") == "baseTextColor") {
                            baseTextColor = configJSON.get("value").toString()
                        }
                    }
                }
            }
        }
    }
}
