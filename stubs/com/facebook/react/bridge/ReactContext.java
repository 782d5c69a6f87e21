// Stand-in for React Native's ReactContext: holds the registered native modules, tracks the
// current activity and passes activity results and host lifecycle events to the listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** A module registered under a name that is taken replaces the earlier one. */
    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public List<String> getNativeModuleNames() {
        return new ArrayList<>(nativeModules.keySet());
    }

    public <T> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleInterface.isInstance(module)) return moduleInterface.cast(module);
        }
        return null;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /**
     * Unlike React Native, a listener added while the host is already resumed gets no immediate
     * onHostResume call here; it only hears later events.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostPause();
    }

    public void onHostDestroy() {
        currentActivity = null;
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
