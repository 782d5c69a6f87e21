package com.payu.base.listeners;

/**
 * Told that the offers list is stored in InternalConfig.
 */
public interface OnFetchOffersDetailsListener {
    void onFetchOffersDetailsResponse();
}
