/*
 * Extends PaymentOption with the card fields the payer enters or a saved token supplies, plus the
 * card's BIN details. It is written to a parcel in its serialized form through ParcelableModel, so
 * its CardBinInfo is written with it. The drawable it inherits from PaymentOption is transient, so
 * a parcelled card comes back with that drawable set to null.
 */
package com.payu.base.models;

/**
 * A card, with its BIN details.
 */
public class CardOption extends PaymentOption {
    /**
     * Defaults to false, so a card is saved only when this flag has been set.
     */
    private boolean shouldSaveCard;
    private CardBinInfo cardBinInfo;
    private String cardNumber;
    /**
     * The expiry month and year are kept as strings and are not checked or converted here.
     */
    private String expiryMonth;
    private String expiryYear;
    private String cvv;
    private String cardToken;

    public CardBinInfo getCardBinInfo() {
        return cardBinInfo;
    }

    public void setCardBinInfo(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public boolean getShouldSaveCard() {
        return shouldSaveCard;
    }

    public void setShouldSaveCard(boolean shouldSaveCard) {
        this.shouldSaveCard = shouldSaveCard;
    }
}
