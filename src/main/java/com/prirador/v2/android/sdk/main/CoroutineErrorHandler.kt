/*
 * Coroutine context element, installed under the exception-handler key, that sends every uncaught
 * coroutine exception to the shared logger and does nothing else.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.utils.PriradorLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class CoroutineErrorHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        PriradorLogger.instance.logException(exception)
    }

}
