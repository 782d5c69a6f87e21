// Stand-in for androidx.vectordrawable's AnimatedVectorDrawableCompat (an AAR), over the platform
// Animatable2 drawable that the resource inflates to.
package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Implements only Animatable, so unlike androidx's class it is not an Animatable2Compat, and
 * instanceof checks for one fail.
 */
public class AnimatedVectorDrawableCompat extends DrawableWrapper implements Animatable {

    private AnimatedVectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static AnimatedVectorDrawableCompat create(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        return drawable == null ? null : new AnimatedVectorDrawableCompat(drawable);
    }

    public void registerAnimationCallback(Animatable2Compat.AnimationCallback callback) {
        if (getDrawable() instanceof Animatable2) {
            ((Animatable2) getDrawable()).registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    callback.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    callback.onAnimationEnd(drawable);
                }
            });
        }
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
