// Stand-in for SoLoader: init() records that it ran; there are no native libraries here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean initialized;

    public static void init(Context context, ExternalSoMapping externalSoMapping) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
