/*
 * Passes each image delivered to this listener straight to ImageViewUtils, which shows it in the
 * fragment's imageView.
 */
package com.payu.ui.view.fragments

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

class ImageFetchListener(val fragment: PaymentOptionFragment) :
    OnFetchImageListener {
    override fun onImageGenerated(result: ImageDetails) {
        ImageViewUtils.setImage(fragment.imageView, result)
    }
}
