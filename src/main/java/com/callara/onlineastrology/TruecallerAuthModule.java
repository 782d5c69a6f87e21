package com.callara.onlineastrology;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Truecaller login. The Truecaller SDK is not part of this project, so the module holds only its
 * name.
 */
public class TruecallerAuthModule extends ReactContextBaseJavaModule {

    public TruecallerAuthModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TruecallerAuth";
    }
}
