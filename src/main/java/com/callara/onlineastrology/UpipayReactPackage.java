/*
 * Registers one native module, UpipayModule, for the given React context with no view managers,
 * building both lists through Kotlin's standard collection functions.
 */
package com.callara.onlineastrology;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class UpipayReactPackage implements ReactPackage {

    @Override
    public List createNativeModules(ReactApplicationContext context) {
        return CollectionsKt.listOf(new UpipayModule(context));
    }

    @Override
    public List createViewManagers(ReactApplicationContext context) {
        return CollectionsKt.emptyList();
    }
}
