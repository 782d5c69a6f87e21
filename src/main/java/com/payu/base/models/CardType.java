package com.payu.base.models;

/**
 * Credit or debit card, with the name the checkout shows for it.
 */
public enum CardType {
    CC("Credit Card"), DC("Debit Card");

    private final String typeName;

    CardType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
