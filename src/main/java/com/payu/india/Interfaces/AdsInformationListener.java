package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the banner ads information fetched for a merchant.
 */
public interface AdsInformationListener {
    void onAdsInformationResponse(PayuResponse payuResponse);
}
