package com.drabedor.android.twofa.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drabedor.android.twofa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrabedorHintedImageButtonTest {

    @Test
    public void aClickShowsTheHintFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrabedorHintedImageButton button = new DrabedorHintedImageButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.drabedor2fa_hint, "Your PayPIN stays on this phone").build());
        button.setOnClickListener(v -> { });

        button.performClick();
        assertEquals("Your PayPIN stays on this phone", ShadowToast.getTextOfLatestToast());
    }
}
