package com.payu.ui;

import com.payu.base.listeners.HashGenerationListener;
import com.payu.base.models.BaseApiLayer;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

/**
 * Holds, for the whole SDK, the API layer that the checkout calls, the merchant's callback, and
 * the listener waiting for the merchant's current hash.
 */
public final class SdkUiInitializer {

    public static BaseApiLayer apiLayer;

    /** The merchant's callback for the checkout screen. */
    public static PayUCheckoutProListener checkoutProListener;

    private static HashGenerationListener baseHashGenerationListener;

    private SdkUiInitializer() {
    }

    public static BaseApiLayer getApiLayer() {
        return apiLayer;
    }

    public static PayUCheckoutProListener getCheckoutProListener() {
        return checkoutProListener;
    }

    public static HashGenerationListener getBaseHashGenerationListener() {
        return baseHashGenerationListener;
    }

    public static void setBaseHashGenerationListener(HashGenerationListener listener) {
        baseHashGenerationListener = listener;
    }
}
