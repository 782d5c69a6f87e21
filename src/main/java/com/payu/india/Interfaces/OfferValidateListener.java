package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the result of validating an offer for a transaction.
 */
public interface OfferValidateListener {
    void onValidateOfferResponse(PayuResponse payuResponse);
}
