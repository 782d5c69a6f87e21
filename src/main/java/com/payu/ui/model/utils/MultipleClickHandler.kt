package com.payu.ui.model.utils

import android.os.SystemClock

/**
 * Drops a second tap within a second of the last accepted one.
 */
object MultipleClickHandler {
    private var lastClickTime = 0L

    fun isSafeOnClickListener(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0L until 1000L) return false
        lastClickTime = now
        return true
    }
}
