/*
 * Holds one bank's EMI offer as a CardOption, so it also carries every card field and its BIN
 * info. The bank's tenures sit in the inherited optionList. supportedBins lists the BINs the
 * option applies to, and emiType tells card EMI apart from cardless EMI.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * An EMI option of a bank; a group's tenures are in optionList.
 */
public class EMIOption extends CardOption {
    private ArrayList<String> supportedBins;
    private String panNumber;
    /**
     * Primitive, so an option reads as not eligible until setEligible(true) is called.
     */
    private boolean isEligible;
    /**
     * Null until it is set, since the class sets no default for it.
     */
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

    public ArrayList<String> getSupportedBins() {
        return supportedBins;
    }

    public void setSupportedBins(ArrayList<String> supportedBins) {
        this.supportedBins = supportedBins;
    }

    public String getPanNumber() {
        return panNumber;
    }

    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public boolean isEligible() {
        return isEligible;
    }

    public void setEligible(boolean isEligible) {
        this.isEligible = isEligible;
    }
}
