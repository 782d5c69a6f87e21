/*
 * Checks DrabedorHintedImageButton. When it is built with the drabedor2fa_hint attribute, a click
 * shows that text as a toast. Once a click listener is set, a click runs the listener instead and
 * shows no further toast.
 */
package com.drabedor.android.twofa.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.drabedor.android.twofa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrabedorHintedImageButtonTest {

    @Test
    public void aClickShowsTheHintFromTheLayoutOrRunsTheListenerSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrabedorHintedImageButton button = new DrabedorHintedImageButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.drabedor2fa_hint, "Your PayPIN stays on this phone").build());
        button.performClick();
        assertEquals("Your PayPIN stays on this phone", ShadowToast.getTextOfLatestToast());

        List<View> clicked = new ArrayList<>();
        button.setOnClickListener(clicked::add);
        button.performClick();
        assertEquals(List.of(button), clicked);
        // Still one toast in total: the set listener replaced the hint behavior rather than adding
        // to it.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
