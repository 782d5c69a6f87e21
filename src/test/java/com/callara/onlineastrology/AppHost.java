/*
 * Test helper that launches MainActivity through Robolectric and keeps the React context the app's
 * ReactHost holds afterward; tests take native modules and the activity from it.
 */
package com.callara.onlineastrology;

import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does and reaches its React context. */
final class AppHost {
    final ActivityController<MainActivity> controller;
    final ReactContext context;

    AppHost() {
        // setup() drives the activity through create, start and resume, which the next line needs
        // to find a current context.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The cast requires the test application to be MainApplication.
        context = ((MainApplication) RuntimeEnvironment.getApplication()).getReactHost().getCurrentReactContext();
    }

    MainActivity activity() {
        return controller.get();
    }
}
