/*
 * Plain holder for the eligibility request fields, filled by the caller through setters and read
 * by OlaMoneyEligibilityChecker for validation, post data and analytics.
 */
package com.payu.olamoney.utils;

/**
 * This class stores all the params needed for OlaMoney eligibility json web service.
 */
public class PayUOlaMoneyParams {
    /**
     * Every field starts as "", so a field the caller never sets fails the TextUtils.isEmpty
     * validation, and so does one set to null; email and last name are sent but never validated.
     */
    String hash = "";
    String firstName = "";
    String lastName = "";
    String email = "";
    String mobile = "";
    String merchantKey = "";
    String txnId = "";
    String amount = "";

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getHash() {
        return hash;
    }

    /**
     * The hash is sent exactly as given in the post data; nothing here computes it from the other
     * fields.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

}
