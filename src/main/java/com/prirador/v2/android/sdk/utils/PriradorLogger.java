/*
 * Sends SDK log output to the Android log under the tag PriradorV2 through one shared instance.
 * debug writes plain messages. The two exception methods write the throwable's message with a
 * fixed prefix plus its stack trace, at debug or error level. logQuietly accepts a message and a
 * throwable but writes nothing.
 */
package com.prirador.v2.android.sdk.utils;

import android.util.Log;

import com.prirador.v2.android.sdk.main.LongClawManager;

/**
 * All output is gated on LongClawManager.isDebugLogging; when it is false, nothing is logged.
 */
public final class PriradorLogger {
    public static final PriradorLogger instance = new PriradorLogger();

    private PriradorLogger() {
    }

    public final void debug(String msg) {
        if (LongClawManager.INSTANCE.isDebugLogging()) {
            Log.d("PriradorV2", msg);
        }
    }

    public final void logDebugException(Throwable throwable) {
        if (LongClawManager.INSTANCE.isDebugLogging()) {
            Log.d("PriradorV2", "PRIRADOR EXCEPTION: " + throwable.getMessage(), throwable);
        }
    }

    /**
     * Same output as logDebugException but at error level, so it survives log filters that hide
     * debug entries.
     */
    public final void logException(Throwable throwable) {
        if (LongClawManager.INSTANCE.isDebugLogging()) {
            Log.e("PriradorV2", "PRIRADOR EXCEPTION: " + throwable.getMessage(), throwable);
        }
    }

    public final void logQuietly(String msg, Throwable throwable) {
        // Intentionally does nothing.
    }
}
