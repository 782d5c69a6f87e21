/*
 * Shows a modal loading indicator as a Dialog styled with payu_progress_dialog. The init block
 * either takes a caller-supplied view as the content or inflates payu_loader_layout. In the
 * inflated case, when the context is an Activity, it starts a looping animated vector loader on
 * the payu_loader image. The loop comes from a callback that restarts the drawable each time it
 * ends.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.payu.ui.R

import java.util.Timer

class PayUProgressDialog(context: Context?, view: View?) : Dialog(
    context!!, R.style.payu_progress_dialog
) {
    private val mActivity: Activity? = context as Activity?
    var networkUtil: ViewUtils? = null
    var ivProgress: AppCompatImageView? = null
    private var contentView: View? = null
    private var tvMessage: TextView? = null

    var timerProgress: Timer? = null
    /**
     * Resolves the drawable against the context's theme on API 21 and above, and uses the
     * theme-less overload on older releases.
     */
    private fun getCbDrawable(context: Context, resID: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.resources.getDrawable(resID, context.theme)
        } else context.resources.getDrawable(resID)
    }

    /**
     * view : optional custom progress view. When given, it is used as the dialog content as-is
     * and no loader animation is applied to it.
     */
    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        if (view != null) {
            contentView = view
            // A view that still has a parent cannot be added to another hierarchy, so it is
            // detached before it becomes the dialog content.
            if (view.parent != null) {
                val parent : ViewParent = view.parent
                (parent as ViewGroup).removeView(view)
            }
            setContentView(contentView!!)
        } else {
            contentView = inflater.inflate(R.layout.payu_loader_layout, null, false)
            setContentView(contentView!!)
            ivProgress = contentView?.findViewById<View>(R.id.payu_loader) as AppCompatImageView
            if (mActivity != null) {
                // The loader is animated only when the context is an Activity, which the drawable
                // creation receives here.
                setPayUDialogSettings(ivProgress, mActivity)
            }
        }
        // The back button dismisses the dialog, while taps outside it are ignored.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    // Restarts the animated vector drawable every time it ends, so it keeps looping.
    internal fun AppCompatImageView.applyLoopingAnimatedVectorDrawable(
        avdResId: Int,
        activity: Activity
    ) {
        val animated: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(activity, avdResId)
        if (animated != null) {
            animated.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // The restart is posted to the image view's message queue rather than run
                    // directly inside the end callback.
                    this@applyLoopingAnimatedVectorDrawable.post { animated.start() }
                }
            })
        }
        setImageDrawable(animated)
        // If the drawable could not be created, the image is cleared and no animation starts.
        animated?.start()
    }

    fun setPayUDialogSettings(imageView: ImageView?, activity: Activity) {
        // Acts on ivProgress, which is set only for the inflated layout, so a custom view is never
        // animated.
        if (ivProgress != null) ivProgress!!.applyLoopingAnimatedVectorDrawable(
            R.drawable.payu_loader,
            activity
        )
    }

    fun setText(text: String?) {
        tvMessage?.text = text
    }
}
