package com.payu.base.listeners;

import com.payu.base.models.AdsInformation;

/**
 * Receives the merchant's ads banner details.
 */
public interface OnFetchAdsInformationListener extends BaseApiListener {
    void onAdsDetailsReceived(AdsInformation adsInformation);
}
