package com.payu.base.models;

/**
 * EMI on a credit card, or without a card.
 */
public enum EmiType {
    CC, CARD_LESS
}
