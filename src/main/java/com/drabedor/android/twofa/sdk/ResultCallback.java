package com.drabedor.android.twofa.sdk;

/**
 * Receives the SDK's response. It is registered through DrabedorSdk.initializeWithCallback.
 */
public interface ResultCallback {
    void onResult(SdkResponse sdkResponse);
}
