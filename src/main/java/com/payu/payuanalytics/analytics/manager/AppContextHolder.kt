/*
 * Holds the application Context in a process-wide singleton. A context set by setContext is
 * returned as is; if none is set, getContext asks the framework's
 * ActivityThread.currentApplication through reflection and caches that result.
 */
package com.payu.payuanalytics.analytics.manager

import android.content.Context

object AppContextHolder {
    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context
    }

    fun getContext(): Context {
        return context ?: fetchApplicationContext()
    }

    private fun fetchApplicationContext(): Context {
        val activityThread = Class.forName("android.app.ActivityThread")
        val method = activityThread.getDeclaredMethod("currentApplication")
        val contextObj = method.invoke(null)
        // If currentApplication returns null, this cast throws, so getContext fails rather than
        // returning null.
        val context = contextObj as Context
        this.context = context
        return context
    }
}
