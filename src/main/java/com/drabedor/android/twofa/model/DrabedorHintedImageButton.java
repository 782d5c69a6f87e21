/*
 * Image button that reads a hint attribute and either runs an outside click listener or shows that
 * hint in a toast placed near the button.
 */
package com.drabedor.android.twofa.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import com.drabedor.android.twofa.R;

/**
 * Image button that shows its hint as a long toast when clicked. Listeners from outside are stored
 * in clickListener instead of being registered, and a click runs that listener in place of the
 * hint.
 */
public class DrabedorHintedImageButton extends AppCompatImageButton implements View.OnClickListener {
    public String hint;
    public View.OnClickListener clickListener;

    public DrabedorHintedImageButton(Context context) {
        super(context);
    }

    public DrabedorHintedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the hint and registers the button as its own click listener.
        // Buttons built with the other constructors have no hint and do not react to clicks.
        readAttributes(context, attrs);
    }

    public DrabedorHintedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showToast(String hint){
        // A null or empty hint shows nothing, so a click with no stored listener and no hint does
        // nothing.
        if(TextUtils.isEmpty(hint))
            return;

        int[] location = new int[2];
        this.getLocationInWindow(location);

        Toast toast = Toast.makeText(getContext(),hint,Toast.LENGTH_LONG);
        // x is the button's window x minus (hint.length()/2)*12, using integer division: an
        // 11-character hint moves left by 5*12 = 60. y is the button's y minus 128.
        toast.setGravity(Gravity.START|Gravity.TOP, location[0]-hint.length()/2*12, location[1]-128);
        toast.show();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrabedorHintedImageButton);
        hint = typedArray.getString(R.styleable.DrabedorHintedImageButton_drabedor2fa_hint);
        setOnClickListener(this);
        typedArray.recycle();
    }

    @Override
    public void onClick(View view) {
        if(clickListener != null){
            clickListener.onClick(view);
        }else{
            showToast(hint);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Only the button itself reaches the real view listener. Any other value, including null,
        // just replaces clickListener, and null makes clicks fall back to the hint toast.
        if (listener == this)
            super.setOnClickListener(listener);
        else
            clickListener = listener;
    }
}
