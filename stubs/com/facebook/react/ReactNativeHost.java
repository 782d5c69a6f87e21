// Stand-in for React Native's ReactNativeHost: holds the packages and builds one instance manager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            // Unlike React Native, the manager is built without reading getUseDeveloperSupport or
            // getJSMainModuleName, so neither has any effect here.
            reactInstanceManager = new ReactInstanceManager(application, this);
        }
        return reactInstanceManager;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    List<ReactPackage> packages() {
        return getPackages();
    }
}
