package com.payu.base.models;

/**
 * A wallet, with the payer's phone and, for a wallet app, the installed app's version.
 */
public class WalletOption extends PaymentOption {
    private String phoneNumber;
    private String pgAppVersion;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPgAppVersion() {
        return pgAppVersion;
    }

    public void setPgAppVersion(String pgAppVersion) {
        this.pgAppVersion = pgAppVersion;
    }
}
