// Stand-in for Material's CollapsingToolbarLayout (an AAR), on the platform FrameLayout: its title
// and title colours go to the Toolbar inside it, its scrim colour to its background.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toolbar;

public class CollapsingToolbarLayout extends FrameLayout {

    private CharSequence title;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Toolbar toolbar() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            }
        }
        return null;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (toolbar() != null) {
            toolbar().setTitle(title);
        }
    }

    public void setCollapsedTitleTextColor(int color) {
        if (toolbar() != null) {
            toolbar().setTitleTextColor(color);
        }
    }

    public void setExpandedTitleColor(int color) {
        setCollapsedTitleTextColor(color);
    }

    public void setContentScrimColor(int color) {
        setBackgroundColor(color);
    }
}
