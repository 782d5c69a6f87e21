// Stand-in for CleverTap's React Native integration: it keeps the application it is given.
package com.clevertap.react;

import android.app.Application;

public class CleverTapRnAPI {
    private static Application application;

    public static void initReactNativeIntegration(Application app) {
        application = app;
    }
}
