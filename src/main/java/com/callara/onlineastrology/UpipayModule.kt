/*
 * Opens a UPI payment URL in an external app and settles one JavaScript promise with the outcome.
 * openUpiIntent stores the promise in pendingPromise and starts the activity with a request code.
 * The promise is settled by whichever comes first: the activity result, a 30-second timer, a
 * 1-second timer started when the host resumes after being paused, or a rejection when the host is
 * destroyed. Every path reads pendingPromise and clears it before settling, so a promise is
 * resolved or rejected at most once. All timers run on one main-thread Handler, and
 * removeCallbacksAndMessages(null) cancels all of them together.
 */
package com.callara.onlineastrology

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** React Native module for Upipay */
internal class UpipayModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    companion object {
        /**
         * Only results carrying this request code are passed to handleActivityResult.
         */
        private const val UPI_REQ_CODE = 1001
        private const val RESULT_TIMEOUT = 30000L // 30 seconds
    }

    /**
     * A non-null value means a payment is in flight, and at most one is held at a time.
     */
    private var pendingPromise: Promise? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by onHostPause and read by onHostResume to detect a return from the payment app.
     */
    private var wasInBackground = false

    private inner class UpiResultListener : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == UPI_REQ_CODE) {
                handleActivityResult(resultCode, data)
            }
        }
    }

    private val activityEventListener = UpiResultListener()

    /**
     * Registration happens once per module instance, for both activity results and host lifecycle.
     */
    init {
        reactContext.addActivityEventListener(activityEventListener)
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName(): String {
        return "Upipay"
    }

    @ReactMethod
    fun openUpiIntent(upiUrl: String, promise: Promise) {
        val activity = getCurrentActivity()
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "No current activity")
            return
        }

        // A second call is rejected while the first stays pending and untouched.
        if (pendingPromise != null) {
            promise.reject("IN_PROGRESS", "Payment already in progress")
            return
        }

        pendingPromise = promise
        // Cleared so that only a pause after this call counts as leaving for the payment app.
        wasInBackground = false

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl))

            // resolveActivity is null when no installed app handles the URL, in which case the
            // promise is rejected straight away.
            if (intent.resolveActivity(activity.packageManager) != null) {
                // Set timeout before starting activity
                handler.postDelayed({
                    // If a result or the resume timer already settled the promise, pendingPromise
                    // is null and this does nothing.
                    pendingPromise?.let { promise ->
                        pendingPromise = null
                        val result = Arguments.createMap().apply {
                            putString("status", "pending")
                            putString("message", "Payment initiated, please check status")
                        }
                        promise.resolve(result)
                    }
                }, RESULT_TIMEOUT)

                activity.startActivityForResult(intent, UPI_REQ_CODE)
            } else {
                pendingPromise = null
                promise.reject("NO_APP", "No app found to handle UPI payment")
            }
        } catch (e: Exception) {
            pendingPromise = null
            // Drops a timer that may already have been posted before the exception was thrown.
            handler.removeCallbacksAndMessages(null)
            promise.reject("INTENT_ERROR", e.message ?: "Failed to open UPI intent")
        }
    }

    private fun handleActivityResult(resultCode: Int, data: Intent?) {
        // A result arriving after a timer has already resolved the promise is ignored.
        val promise = pendingPromise ?: return
        pendingPromise = null
        // Cancels both the 30-second timer and any 1-second resume timer.
        handler.removeCallbacksAndMessages(null)

        val result = Arguments.createMap()
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The "response" extra is used first, then the intent's data string, then "". With
                // no data Intent at all, raw becomes "".
                val raw = data?.getStringExtra("response") ?: data?.getDataString()
                result.putString("status", "success")
                result.putString("raw", raw ?: "")
                promise.resolve(result)
            }
            Activity.RESULT_CANCELED -> {
                result.putString("status", "cancelled")
                result.putString("message", "User cancelled the payment")
                promise.resolve(result)
            }
            else -> {
                // For any other result code, treat it as pending
                result.putString("status", "pending")
                result.putString("message", "Payment initiated, please check status")
                promise.resolve(result)
            }
        }
    }

    // LifecycleEventListener
    override fun onHostResume() {
        // If we were in background (UPI app) and now we're back, start a short timer
        if (wasInBackground && pendingPromise != null) {
            wasInBackground = false
            // During this second an activity result can still arrive; it clears this timer and
            // resolves with its own status.
            handler.postDelayed({
                pendingPromise?.let { promise ->
                    pendingPromise = null
                    val result = Arguments.createMap().apply {
                        putString("status", "pending")
                        putString("message", "Payment initiated, please check status")
                    }
                    promise.resolve(result)
                }
            }, 1000) // 1 second delay
        }
    }

    override fun onHostPause() {
        wasInBackground = true
    }

    /**
     * Any unsettled promise is rejected, and all timers are cancelled so none fires after
     * destruction.
     */
    override fun onHostDestroy() {
        if (pendingPromise != null) {
            pendingPromise?.reject("DESTROYED", "Activity destroyed")
            pendingPromise = null
        }
        handler.removeCallbacksAndMessages(null)
    }
}
