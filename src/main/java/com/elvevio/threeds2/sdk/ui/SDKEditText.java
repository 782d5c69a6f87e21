package com.elvevio.threeds2.sdk.ui;

import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose getTextInternal returns the text only on the main thread. getText behaves exactly
 * like EditText.
 */
public class SDKEditText extends EditText {
    public SDKEditText(Context context) {
        super(context);
    }

    /**
     * Returns the text only when called on the main thread.
     *
     * @return the text, or null when called from another thread.
     */
    protected CharSequence getTextInternal() {
        Looper looper = Looper.myLooper();
        // A thread with no looper gets null from myLooper and so also returns null.
        if (looper == Looper.getMainLooper()) {
            return super.getText();
        } else {
            return null;
        }
    }

    public SDKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Editable getText() {
        return super.getText();
    }

    public SDKEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
