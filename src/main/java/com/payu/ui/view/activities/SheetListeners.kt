package com.payu.ui.view.activities

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.ImageView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.R
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.ImageViewUtils

/**
 * Puts the fetched image of a payment option into the icon of the sheet view it was fetched for.
 */
open class PaymentOptionImageListener(val view: View?) : OnFetchImageListener {
    override fun onImageGenerated(imageDetails: ImageDetails) {
        ImageViewUtils.setImage(view?.findViewById<ImageView>(R.id.ivPaymentOptionIcon), imageDetails)
    }
}

/** The saved-card sheet's image listener. */
class SavedCardImageListener(view: View?) : PaymentOptionImageListener(view)

/** The Sodexo-card sheet's image listener. */
class SodexoCardImageListener(view: View?) : PaymentOptionImageListener(view)

/**
 * Back on a screen shown over the checkout (a "DynamicFragment"): the screen is taken off.
 */
class BackPressHandler(val model: FragmentModel) {
    fun onBackPressed() {
        val activity = model.fragment.activity as? CheckoutActivity ?: return
        activity.supportFragmentManager.popBackStackImmediate()
        activity.fragmentStack.remove(model)
    }
}

/**
 * Shakes the offer icon again a few seconds after each shake, while the checkout is open.
 */
class ShakeAnimationListener(val activity: CheckoutActivity, val animationSet: AnimationSet) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        activity.offerIcon?.postDelayed({
            if (!activity.isFinishing) activity.offerIcon?.startAnimation(animationSet)
        }, 3000L)
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
