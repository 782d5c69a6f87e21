package com.payu.base.listeners;

import com.payu.base.models.CardBinInfo;

/**
 * Receives a card's BIN details, or null when the gateway had none.
 */
public interface OnCardBinInfoListener {
    void onCardBinInfo(CardBinInfo cardBinInfo);
}
