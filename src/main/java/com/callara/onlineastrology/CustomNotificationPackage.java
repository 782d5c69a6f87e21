/*
 * Registers a single native module, CustomNotificationModule, for the given React context and
 * contributes no view managers.
 */
package com.callara.onlineastrology;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomNotificationPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is created on each call, so every React context gets its own.
        List modules = new ArrayList<>();
        modules.add(new CustomNotificationModule(reactContext));

        return modules;
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
