/*
 * Checks that DrabedorSDKActivity hands its lifecycle, saved state, commands and back presses to
 * its delegate field. It first checks the defaults: a DefaultActivityDelegate, and a FrameLayout
 * as the content view. It then swaps in Recording, drives the activity through the controller, and
 * compares the ordered call log at the end. Destroy is expected to clear the delegate, after which
 * commands return null.
 */
package com.drabedor.android.twofa.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import drabedor2fa.DefaultActivityDelegate;

@RunWith(RobolectricTestRunner.class)
public class DrabedorSDKActivityTest {

    /** The default delegate, noting what reaches it. */
    private static final class Recording extends DefaultActivityDelegate {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onResume(Activity activity) {
            calls.add("resume");
            super.onResume(activity);
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onBackPressed() {
            calls.add("back");
            super.onBackPressed();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            calls.add("save");
            // A marker in the bundle shows the delegate was given the same outState the controller
            // saved into.
            outState.putString("delegate", "saved");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }

        @Override
        public Object handleCommand(int command, Object args) {
            calls.add("command " + command);
            return args;
        }
    }

    @Test
    public void theScreenHandsItsLifecycleToItsDelegateAndClosesOnBack() {
        ActivityController<DrabedorSDKActivity> controller = Robolectric.buildActivity(DrabedorSDKActivity.class).setup();
        DrabedorSDKActivity activity = controller.get();
        assertEquals(DefaultActivityDelegate.class, activity.delegate.getClass());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        // The default delegate answers any command with null.
        assertNull(activity.handleCommand(1, "args"));

        Recording recording = new Recording();
        activity.delegate = recording;
        // Recording is installed after setup, so its log starts with this pause and resume.
        controller.pause().resume();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertEquals("args", activity.handleCommand(3, "args"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // The second pause comes from the final pause().stop().destroy(); stop adds no entry.
        assertEquals(List.of("pause", "resume", "save", "command 3", "back", "pause", "destroy"), recording.calls);
        assertEquals("saved", saved.getString("delegate"));
        assertNull(activity.delegate);
        assertNull(activity.handleCommand(3, "args"));
    }
}
