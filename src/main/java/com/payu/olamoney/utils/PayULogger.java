/*
 * Verbose logging under the PAYU tag.
 */
package com.payu.olamoney.utils;

import android.util.Log;

/**
 * A util with wrapper methods for logging
 */
public class PayULogger {

    private static final String TAG = "PAYU";


    /**
     * General logging tool
     *
     * @param logMsg- object to be logged
     */
    public static synchronized void log(String logMsg) {
        // Log.isLoggable defaults to INFO, so these messages appear only when the PAYU tag's level
        // is set to VERBOSE through a system property.
        if (isLoggable(Log.VERBOSE)) {
            Log.v(TAG, logMsg);
        }
    }

    /**
     * @return if is log able at current level
     */
    private static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }
}
