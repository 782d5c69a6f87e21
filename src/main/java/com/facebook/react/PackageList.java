package com.facebook.react;

import com.telranix.TelraNixPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The packages that autolinking finds in the app's node modules; a React Native build generates
 * this class.
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new TelraNixPackage()
        ));
    }
}
