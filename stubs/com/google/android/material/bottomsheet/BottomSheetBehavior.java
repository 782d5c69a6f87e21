// Stands in for Material's BottomSheetBehavior (an AAR): the sheet's state; a hideable sheet that is
// set hidden dismisses its dialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private final Dialog dialog;
    private int state = STATE_COLLAPSED;
    private boolean hideable;

    BottomSheetBehavior(Dialog dialog) {
        this.dialog = dialog;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state == STATE_HIDDEN && !hideable) return;
        this.state = state;
        if (state == STATE_HIDDEN) dialog.dismiss();
    }

    public boolean isHideable() {
        return hideable;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }
}
