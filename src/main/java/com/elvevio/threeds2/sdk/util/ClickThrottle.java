package com.elvevio.threeds2.sdk.util;

import android.app.Activity;

/**
 * Lets one request through at a time: the next is allowed after reset, and none while the screen
 * is finishing.
 */
public class ClickThrottle {
    private boolean busy;

    public synchronized boolean allowRequest(Activity activity) {
        if (busy || activity.isFinishing()) {
            return false;
        }
        busy = true;
        return true;
    }

    public synchronized void reset() {
        busy = false;
    }
}
