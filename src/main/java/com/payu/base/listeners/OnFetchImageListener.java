package com.payu.base.listeners;

import com.payu.base.models.ImageDetails;

/**
 * Receives an image fetched for a payment option or from a URL.
 */
public interface OnFetchImageListener {
    void onImageGenerated(ImageDetails imageDetails);
}
