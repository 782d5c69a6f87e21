/*
 * Registers a React Native native module that has no methods, only its name.
 */
package com.telranix;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The headless TelraNix module; it has no UI.
 */
public class TelraNixModule extends ReactContextBaseJavaModule {

    public TelraNixModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this name; MainApplicationTest expects it first in the
        // list.
        return "TelraNix";
    }
}
