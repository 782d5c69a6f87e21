package com.payu.base.listeners;

import com.payu.base.models.ValidateOfferInfo;

/**
 * Receives an offer validation, or null when the gateway gave none.
 */
public interface OnValidateOfferListener {
    void onValidateOfferResponse(ValidateOfferInfo validateOfferInfo);
}
