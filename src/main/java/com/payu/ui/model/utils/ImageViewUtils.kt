package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.ImageDetails

/**
 * Puts a fetched image into an image view.
 */
object ImageViewUtils {
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        if (imageDetails != null) {
            imageView?.setImageDrawable(imageDetails.drawable)
        }
    }
}
