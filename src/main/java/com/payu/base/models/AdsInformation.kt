package com.payu.base.models

/**
 * The merchant's ads banner: its image, the request it came from and its source.
 */
class AdsInformation(val imageUrl: String?, val requestId: String?, val source: String?)
