/*
 * Forwards a generated hash to the wrapped listener only while the timeout flag it shares with
 * HashTimeoutTask is unset, and marks the hash as received in both cases.
 */
package com.payu.threeDS2.utils

import com.payu.base.listeners.HashGenerationListener
import kotlin.jvm.internal.Ref

class HashCallbackWrapper(
    @JvmField val timeoutFired: Ref.BooleanRef,
    @JvmField val listener: HashGenerationListener,
    @JvmField val hashReceived: Ref.BooleanRef
) : HashGenerationListener {

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!timeoutFired.element) {
            listener.onHashGenerated(hashMap)
        }
        hashReceived.element = true
    }
}
