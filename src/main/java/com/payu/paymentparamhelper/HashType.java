/*
 * Each constant carries a hashName that HashBuilder returns under "hashName" and, for BinInfoHash,
 * also writes into the hash string.
 */
package com.payu.paymentparamhelper;

public enum HashType {
    PaymentHash("payment_source"),
    SIPaymentHash("si_payment_source"),
    AuthorizePaymentHash("auth_payment"),
    BinInfoHash("getBinInfo"),
    AuthenticatePaymentHash("authenticate_payment_hash");

    public final String hashName;

    HashType(String hashName) {
        this.hashName = hashName;
    }
}
