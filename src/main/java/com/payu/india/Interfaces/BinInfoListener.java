package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the card information the gateway holds for a card's BIN.
 */
public interface BinInfoListener {
    void onBinInfoResponse(PayuResponse payuResponse);
}
