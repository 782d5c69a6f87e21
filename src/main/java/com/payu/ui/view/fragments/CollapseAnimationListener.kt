/*
 * Serves as a collapse animation's listener: when the animation ends, it clears the fragment's
 * collapsing flag and hides its collapse layout.
 */
package com.payu.ui.view.fragments

import android.view.View
import android.view.animation.Animation

class CollapseAnimationListener(val fragment: PaymentOptionFragment) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        fragment.isCollapsing = false
        fragment.collapseLayout?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
