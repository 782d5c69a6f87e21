package com.payu.base.models

import android.graphics.drawable.Drawable

/**
 * A fetched image and its kind.
 */
class ImageDetails(val drawableType: DrawableType, val drawable: Drawable)
