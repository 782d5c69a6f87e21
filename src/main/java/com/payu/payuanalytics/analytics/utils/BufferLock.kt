package com.payu.payuanalytics.analytics.utils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The process-wide lock that EventBuffer holds from the start of a flush until its upload ends.
 */
object BufferLock {
    private val locked = AtomicBoolean(false)

    fun isLocked(): Boolean = locked.get()

    fun lock() {
        locked.set(true)
    }

    fun release() {
        locked.set(false)
    }
}
