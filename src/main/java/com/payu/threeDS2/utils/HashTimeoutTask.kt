/*
 * A timer task that posts a "Hash not received" error with code 1 to the main thread if no hash
 * has arrived by the time it runs. It shares both flags with HashCallbackWrapper.
 */
package com.payu.threeDS2.utils

import android.os.Handler
import android.os.Looper
import com.payu.threedsbase.interfaces.listeners.ErrorListener
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class HashTimeoutTask(
    @JvmField val timeoutFired: Ref.BooleanRef,
    @JvmField val hashReceived: Ref.BooleanRef,
    @JvmField val listener: ErrorListener
) : TimerTask() {

    override fun run() {
        if (!timeoutFired.element && !hashReceived.element) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { notifyError(listener) }
        }
        // The flag is set after the check, so a hash that arrives later is dropped by the wrapper.
        timeoutFired.element = true
    }

    companion object {
        @JvmStatic
        fun notifyError(callback: ErrorListener) {
            callback.onError(1, "Hash not received")
        }
    }
}
