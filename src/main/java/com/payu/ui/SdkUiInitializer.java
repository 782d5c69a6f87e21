package com.payu.ui;

import com.payu.base.listeners.HashGenerationListener;
import com.payu.base.models.BaseApiLayer;

/**
 * Holds, for the whole SDK, the API layer that the checkout calls and the listener waiting for
 * the merchant's current hash.
 */
public final class SdkUiInitializer {

    public static BaseApiLayer apiLayer;

    private static HashGenerationListener baseHashGenerationListener;

    private SdkUiInitializer() {
    }

    public static BaseApiLayer getApiLayer() {
        return apiLayer;
    }

    public static HashGenerationListener getBaseHashGenerationListener() {
        return baseHashGenerationListener;
    }

    public static void setBaseHashGenerationListener(HashGenerationListener listener) {
        baseHashGenerationListener = listener;
    }
}
