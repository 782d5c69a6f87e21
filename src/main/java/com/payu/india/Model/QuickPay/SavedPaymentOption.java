/*
 * Mutable holder for one saved payment option: each field is set and read only through its own
 * getter and setter, with no checks or conversion. A string never set stays null, and a flag never
 * set stays false.
 */
package com.payu.india.Model.QuickPay;

/**
 * A payment option the user saved (card, net banking or VPA), as the recommendation service lists it under its payment mode ("cc", "dc", "nb", "upi").
 */
public class SavedPaymentOption {

    /**
     * Values are kept exactly as given, and nothing here checks pgId, ibiboCode or paymentMode
     * against each other, so a caller filling one option must keep them consistent itself.
     */
    private String pgId;
    private String pgTitle;
    private String pgDetails;
    private String ibiboCode;
    private String userCredentials;
    /**
     * The three flags are primitives, so an option filled from partial data reports false for any
     * flag it did not carry rather than an unknown value.
     */
    private boolean pgDisplay;
    private boolean pgUp;
    private boolean tokenTxn;
    /**
     * The mode is stored as given; no mapping of gateway mode names happens in this class.
     */
    private String paymentMode;

    public String getPgId() {
        return pgId;
    }

    public void setPgId(String pgId) {
        this.pgId = pgId;
    }

    public String getPgTitle() {
        return pgTitle;
    }

    public void setPgTitle(String pgTitle) {
        this.pgTitle = pgTitle;
    }

    public String getPgDetails() {
        return pgDetails;
    }

    public void setPgDetails(String pgDetails) {
        this.pgDetails = pgDetails;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }

    public String getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }

    public boolean isPgDisplay() {
        return pgDisplay;
    }

    public void setPgDisplay(boolean pgDisplay) {
        this.pgDisplay = pgDisplay;
    }

    public boolean isPgUp() {
        return pgUp;
    }

    public void setPgUp(boolean pgUp) {
        this.pgUp = pgUp;
    }

    public boolean isTokenTxn() {
        return tokenTxn;
    }

    public void setTokenTxn(boolean tokenTxn) {
        this.tokenTxn = tokenTxn;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
