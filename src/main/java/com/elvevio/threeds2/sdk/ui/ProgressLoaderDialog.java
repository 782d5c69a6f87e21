/*
 * Shows a full-screen dialog themed without an action bar. The dialog inflates
 * custom_progress_dialog and loops an animated vector drawable in its image view. The constructor
 * casts the context to Activity, so it must be given an Activity or it throws ClassCastException.
 * Back cancels the dialog; touches outside it do not.
 */
package com.elvevio.threeds2.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.elvevio.threeds2.sdk.R;

/**
 *This class is used to show the Custom progress dialog.
 */
public class ProgressLoaderDialog extends Dialog {

    private Activity activity;
    private View contentView;

    public ProgressLoaderDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_NoActionBar);
        this.activity = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's root parameters are not applied against a
        // container.
        contentView = inflater.inflate(R.layout.custom_progress_dialog, null, false);
        setContentView(contentView);
        ImageView imageView = contentView.findViewById(R.id.payu_progress_loader);
        startLoaderAnimation(imageView, activity);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

    }

    /**
     *
     * @param imageView ImageView on which the progress loader(animated drawable) has to be shown
     * @param context Context on which the ImageView is present
     */
    public static void startLoaderAnimation(ImageView imageView, Context context) {
        // If the drawable cannot be created, the image is cleared and nothing animates. Otherwise
        // the end callback restarts it, so it loops for as long as the drawable lives.
        final AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(context, R.drawable.threeds_payu_logo);
        imageView.setImageDrawable(animation);

        if(animation != null) {
            animation.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    animation.start();
                }
            });
            animation.start();
        }
    }
}
