/*
 * Writes debug-level messages to the Android log under the fixed tag AutoReadSDK, through one
 * shared instance built at class load.
 */
package com.prirador.autoread.utils;

import android.util.Log;

public final class AutoReadLogger {
    public static final AutoReadLogger instance = new AutoReadLogger();

    private AutoReadLogger() {
    }

    public final void log(String msg) {
        Log.d("AutoReadSDK", msg);
    }
}
