/*
 * Starts the app under Robolectric with font scale 1.3 and checks that native libraries load, five
 * native modules register in a fixed order, and a background thread brings the font scale back to
 * 1.0.
 */
package com.callara.onlineastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    @Config(fontScale = 1.3f)
    public void startRegistersModulesAndResetsFontScale() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // SoLoader and the new-architecture entry point must already be loaded by the application
        // before any activity starts.
        assertTrue(SoLoader.isInitialized());
        assertTrue(DefaultNewArchitectureEntryPoint.getLoaded());

        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext context = app.getReactHost().getCurrentReactContext();
        // Names and order are asserted exactly, so adding a module changes this list.
        assertEquals(Arrays.asList("TelraNix", "TruecallerAuth", "CustomNotification", "UPI", "Upipay"),
                context.getNativeModuleNames());

        // The background thread resets the font scale.
        for (int i = 0; i < 100 && app.getResources().getConfiguration().fontScale != 1.0f; i++) {
            // Polls up to 100 times at 50 ms, about 5 seconds, for the background reset to land.
            Thread.sleep(50);
        }
        assertEquals(1.0f, app.getResources().getConfiguration().fontScale, 0f);
        // At scale 1.0, scaledDensity equals density.
        assertEquals(app.getResources().getDisplayMetrics().density,
                app.getResources().getDisplayMetrics().scaledDensity, 0.001f);
    }
}
