// Stand-in for Material's BottomSheetBehavior: keeps a sheet's state, tells the callback of each
// change and hides the sheet only when it is hideable; a dialog's hidden sheet dismisses the dialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.view.View;

import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    private static final WeakHashMap<View, BottomSheetBehavior<?>> BEHAVIORS = new WeakHashMap<>();

    private final V sheet;
    private final Dialog dialog;
    private int state = STATE_COLLAPSED;
    private boolean hideable;
    private BottomSheetCallback callback;

    private BottomSheetBehavior(V sheet, Dialog dialog, boolean hideable) {
        this.sheet = sheet;
        this.dialog = dialog;
        this.hideable = hideable;
    }

    BottomSheetBehavior(Dialog dialog) {
        this(null, dialog, false);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<?> behavior = BEHAVIORS.get(view);
        if (behavior == null) {
            // Any view gets a behavior here, hideable at once; Material's from() throws unless the
            // view has this behavior in a CoordinatorLayout, and hideable defaults to false there.
            behavior = new BottomSheetBehavior<>(view, null, true);
            BEHAVIORS.put(view, behavior);
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    public boolean isHideable() {
        return hideable;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state == STATE_HIDDEN && !hideable) {
            return;
        }
        this.state = state;
        if (sheet != null) {
            sheet.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        }
        if (dialog != null && state == STATE_HIDDEN) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.onStateChanged(sheet, state);
        }
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        // Replaces any earlier callback; Material keeps every added one.
        this.callback = callback;
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
