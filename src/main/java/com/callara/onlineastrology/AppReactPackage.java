/*
 * Supplies React Native with three native modules, each built fresh for the React context passed
 * in, and with no view managers.
 */
package com.callara.onlineastrology;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppReactPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        // The modules go into a mutable list in a fixed order, and each one receives the same
        // context.
        List modules = new ArrayList<>();
        modules.add(new TruecallerAuthModule(reactContext));
        modules.add(new CustomNotificationModule(reactContext));
        modules.add(new UPIModule(reactContext));
        return modules;
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
