// Stand-in for the CleverTap SDK's CleverTapAPI (an analytics service): it keeps what it is
// given and sends nothing.
package com.clevertap.android.sdk;

import android.content.Context;

public class CleverTapAPI {
    private static int debugLevel;
    private static CleverTapAPI defaultInstance;

    private final Context context;
    private boolean deviceNetworkInfoReportingEnabled;

    private CleverTapAPI(Context context) {
        this.context = context;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) defaultInstance = new CleverTapAPI(context.getApplicationContext());
        return defaultInstance;
    }

    public void enableDeviceNetworkInfoReporting(boolean value) {
        deviceNetworkInfoReportingEnabled = value;
    }
}
