/*
 * Single-method callback; EventBuffer implements it to release the buffer lock.
 */
package com.payu.payuanalytics.analytics.listener

interface FlushListener {
    fun onFlush()
}
