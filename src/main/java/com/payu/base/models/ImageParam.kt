package com.payu.base.models

/**
 * What an image is fetched for: the option, whether it is a saved card, and the drawable to show
 * when there is none.
 */
class ImageParam(val paymentOption: PaymentOption?, val isSavedCard: Boolean, val defaultIcon: Int)
