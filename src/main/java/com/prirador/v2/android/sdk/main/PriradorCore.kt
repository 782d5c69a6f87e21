/*
 * Holds process-wide SDK state: app ID, storage, a per-initialization session ID, a persisted
 * install ID and the device info provider. initialize fills this state once under a mutex. Until
 * then the getters for appId, storage and package name throw, because they read lateinit fields or
 * provider JSON that is not yet set. sendEvent builds event parameters and submits a copy of them
 * to the network repository.
 */
package com.prirador.v2.android.sdk.main

import android.content.Context
import com.prirador.v2.android.sdk.repository.NetworkRepository
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.utils.PlainStorage
import com.prirador.v2.android.sdk.utils.ResponseUtils
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.UUID

internal object PriradorCore {

    private lateinit var appId: String
    private lateinit var storage: PlainStorage
    private var sessionId: String = ""
    private val deviceInfoHolder = DeviceInfoProvider()
    @Volatile
    private var initialized = false
    private val initMutex = Mutex()
    private var installId: String = ""

    fun getAppId(): String = appId
    fun getInstallId(): String = installId
    fun getDeviceInfoHolder(): DeviceInfoProvider = deviceInfoHolder
    fun getStorage(): PlainStorage = storage
    fun getSessionId(): String = sessionId
    fun getPackageName(): String = deviceInfoHolder.getAppInfo().getString("packageName")

    private var contextRef: WeakReference<Context?> = WeakReference(null)


    internal suspend fun initialize(context: Context, appId: String) {
        if (initialized) return

        // Checked again inside the mutex so that concurrent callers who passed the first check do
        // not repeat setup or create a second session ID.
        initMutex.withLock {
            if (initialized) return

            setStorage(PlainStorage(context))
            // A random UUID plus a millisecond timestamp, made anew on each initialization. Unlike
            // installId, it is never stored.
            sessionId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis()
            installId = getOrCreateInstanceId()
            deviceInfoHolder.init(context)
            contextRef = WeakReference(context)

            setAppId(appId)
            initialized = true
        }
    }

    fun setStorage(storage: PlainStorage) {
        this.storage = storage
    }
    private fun getOrCreateInstanceId(): String {
        // A missing or blank stored value counts as absent, so a new ID is generated and written
        // under the same key.
        val stored = getStorage().getString("prirador_longclaw_inid", null) ?: ""

        if (stored.isNotBlank()) {
            return stored
        }

        val newId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis()
        getStorage().putString("prirador_longclaw_inid", newId)

        return newId
    }

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun sendEvent(event: String, params: JSONObject?) {
        try {
            val eventParams = ResponseUtils.instance.buildEventParams(
                event,
                params
            )
            NetworkRepository.submitMap(ResponseUtils.instance.copyMap(eventParams))
        }catch (e: OutOfMemoryError){
            PriradorLogger.instance.logException(e)
        }
    }
}
