// Stand-in for the CleverTap SDK's ActivityLifecycleCallback: register() keeps the application.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    private static Application registered;

    public static synchronized void register(Application application) {
        registered = application;
    }
}
