package com.payu.base.models;

/**
 * Payment types; the gateway's and the merchant config's type names are matched against these.
 */
public enum PaymentType {
    CARD, NB, UPI, WALLET, EMI, BNPL, SODEXO, CLOSED_LOOP_WALLET, L1_OPTION, NEFTRTGS
}
