package com.payu.base.models;

/**
 * Credit or debit card.
 */
public enum CardType {
    CC, DC
}
