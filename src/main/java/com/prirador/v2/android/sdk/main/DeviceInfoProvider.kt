/*
 * Gathers app, device and biometric details once per instance and packages them as JSON for
 * requests. init must run first: under a lock it fills the lateinit JSON fields and the
 * BiometricManager, which the getters, payload builders and biometric checks read afterwards. Both
 * payload builders put the app and device JSON as strings next to an identifier entry from
 * DeviceInfoCollector.
 */
package com.prirador.v2.android.sdk.main

import android.content.Context
import androidx.biometric.BiometricManager
import com.prirador.v2.android.sdk.utils.DeviceInfo
import com.prirador.v2.android.sdk.utils.DeviceInfoCollector
import org.json.JSONObject

class DeviceInfoProvider {

    @Volatile
    private var initialized = false
    private val lock = Any()
    private var packageName: String = ""

    private lateinit var appInfo: JSONObject
    private lateinit var deviceInfo: JSONObject
    private lateinit var biometricManager: BiometricManager

    private val listeners = mutableListOf<Any?>()

    fun getAppInfo(): JSONObject = appInfo
    fun getDeviceInfo(): JSONObject = deviceInfo
    fun getListeners(): MutableList<Any?> = listeners

    fun init(context: Context) {
        // The volatile flag lets later calls skip the lock, and the second check inside the lock
        // stops two racing callers from both building the info.
        if (initialized) return

        synchronized(lock) {
            if (initialized) return

            val deviceInfoUtil = DeviceInfo.instance

            // ready app info
            appInfo = deviceInfoUtil.buildDeviceInfo(context)
            // This needs buildDeviceInfo to return a packageName key. Without it, getString throws
            // JSONException and initialized stays false.
            packageName = getAppInfo().getString("packageName")

            deviceInfo = deviceInfoUtil.getBrowserInfo(context)

            // biometric availability
            biometricManager = BiometricManager.from(context)

            initialized = true
        }
    }

    suspend fun buildPayload(): JSONObject {
        val payload = JSONObject()

        val deviceId = DeviceInfoCollector.collectInfo()

        payload
            .put("appInfo", getAppInfo().toString())
            .put("deviceInfo", getDeviceInfo().toString())
            .put("deviceIdInfo", deviceId.toString())


        return payload;
    }

    /**
     * True once any authenticator check answers success (0).
     */
    fun isBiometricAvailable(): Boolean = canAuthenticate() != 0


    // Bit mask of the authenticator checks that answered success (0): 1 device credential, 2 weak,
    // 4 strong
    fun canAuthenticate(): Int {
        var result = 0
        // If init has not run, reading biometricManager throws and the catch leaves 0, so
        // isBiometricAvailable reports false. Example: weak and strong succeed but credential
        // fails, giving 2 or 4 = 6.
        try {
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL) == 0) result = 1

            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == 0) result = result or 2

            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == 0) result = result or 4
        } catch (e: Throwable) {
        }
        return result
    }

    fun toJsonPayload(): JSONObject {
        var json = JSONObject()
            .put("appInfo", getAppInfo().toString())
            .put("deviceInfo", getDeviceInfo().toString())

        // Unlike buildPayload, this takes the identifier JSON from DeviceInfoCollector.toJson
        // rather than the suspending collectInfo.
        json.put("deviceIdInfo", DeviceInfoCollector.toJson().toString())
        return  json
    }
}
