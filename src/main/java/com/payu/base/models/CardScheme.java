package com.payu.base.models;

/**
 * Card networks.
 */
public enum CardScheme {
    VISA, MASTERCARD, AMEX
}
