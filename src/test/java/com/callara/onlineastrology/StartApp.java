/*
 * Launches MainActivity under Robolectric and prints the application class, the shown activity
 * with its title, and the registered native modules. It asserts nothing, so it passes whenever
 * startup does not throw.
 */
package com.callara.onlineastrology;

import android.app.Activity;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start (see README): launches MainActivity under Robolectric and prints what started. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() drives the activity to resumed, which the React context lookup below depends on.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactContext context = app.getReactHost().getCurrentReactContext();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity shown: " + activity.getClass().getName()
                + " (" + activity.getTitle() + ")");
        // If no React context exists yet, context is null and this line throws
        // NullPointerException.
        System.out.println("native modules: " + context.getNativeModuleNames());
    }
}
