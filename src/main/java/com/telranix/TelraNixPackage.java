/*
 * Supplies React Native with exactly one native module, an TelraNixModule built on the
 * given application context, and with an empty list of view managers.
 */
package com.telranix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Package that registers the TelraNix native module.
 *
 * The headless module has no UI, so no view managers are exposed.
 */
public final class TelraNixPackage
        implements ReactPackage {

    /* Function to register the modules exposed by the package
     */
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates a new module instance bound to the reactContext passed in.
        return CollectionsKt.listOf(new TelraNixModule(reactContext));
    }

    /* Function to register the ViewManagers exposed by the package
     */
    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
