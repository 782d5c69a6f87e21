package com.payu.base.models;

/**
 * A card, with its BIN details.
 */
public class CardOption extends PaymentOption {
    private CardBinInfo cardBinInfo;

    public CardBinInfo getCardBinInfo() {
        return cardBinInfo;
    }

    public void setCardBinInfo(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }
}
