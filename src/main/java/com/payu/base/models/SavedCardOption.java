package com.payu.base.models;

/**
 * A card saved with the merchant: the token it is paid with and how the payer named it.
 */
public class SavedCardOption extends CardOption {
    private String nameOnCard;
    private String cardAlias;

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }
}
