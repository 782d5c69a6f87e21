/*
 * AppCompatEditText subclass that adds no behaviour. Each of its three constructors passes its
 * arguments straight to the matching superclass constructor.
 */
package com.drabedor.android.twofa.model;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class DrabedorEditText extends AppCompatEditText {

    public DrabedorEditText(Context context) {
        super(context);
    }

    public DrabedorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrabedorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
