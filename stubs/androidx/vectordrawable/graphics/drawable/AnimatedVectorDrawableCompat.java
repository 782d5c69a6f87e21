// Stand-in for androidx.vectordrawable's AnimatedVectorDrawableCompat: wraps the platform drawable
// and runs it when it is animatable.
package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class AnimatedVectorDrawableCompat extends DrawableWrapper {

    private AnimatedVectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static AnimatedVectorDrawableCompat create(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        return drawable == null ? null : new AnimatedVectorDrawableCompat(drawable);
    }

    public void registerAnimationCallback(final Animatable2Compat.AnimationCallback callback) {
        if (getDrawable() instanceof Animatable2) {
            ((Animatable2) getDrawable()).registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    callback.onAnimationEnd(drawable);
                }
            });
        }
    }

    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
