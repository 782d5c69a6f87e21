package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the offers available to a transaction.
 */
public interface OfferDetailsListener {
    void onOfferDetailsResponse(PayuResponse payuResponse);
}
