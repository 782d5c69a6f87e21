package com.payu.base.models;

/**
 * An EMI option of a bank; a group's tenures are in optionList.
 */
public class EMIOption extends PaymentOption {
    private EmiType emiType;
    private String bankShortName;

    public EmiType getEmiType() {
        return emiType;
    }

    public void setEmiType(EmiType emiType) {
        this.emiType = emiType;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }
}
