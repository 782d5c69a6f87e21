/*
 * Represents one entry in the checkout's list of payment modes: a payment type, its options, and
 * an offer flag. For global vault modes it also holds a display name and sub text. As a
 * ParcelableModel it is written to a parcel whole in its serialized form, options included. Each
 * option's transient drawable is therefore dropped on the way.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * A payment mode as the checkout lists it: its type, its options and, for quick (global vault)
 * modes, its name and sub text.
 */
public class PaymentMode implements ParcelableModel {
    /**
     * Defaults to false and is set from outside this class. It is not worked out from the options.
     */
    private boolean isOfferAvailable;
    private PaymentType type;
    /**
     * Null until it is set, so code that reads it needs to handle null as well as an empty list.
     */
    private ArrayList<PaymentOption> optionDetail;
    /**
     * Only when this is true are name and l1OptionSubText meant to be filled in.
     */
    private boolean isGlobalVaultPaymentMode;
    private String name;
    private String l1OptionSubText;

    /**
     * Leaves type null, so a mode built this way needs setType before its type is read.
     */
    public PaymentMode() {
    }

    public PaymentMode(PaymentType type) {
        this.type = type;
    }

    public PaymentType getType() {
        return type;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }

    public ArrayList<PaymentOption> getOptionDetail() {
        return optionDetail;
    }

    public void setOptionDetail(ArrayList<PaymentOption> optionDetail) {
        this.optionDetail = optionDetail;
    }

    public boolean isGlobalVaultPaymentMode() {
        return isGlobalVaultPaymentMode;
    }

    public void setGlobalVaultPaymentMode(boolean globalVaultPaymentMode) {
        isGlobalVaultPaymentMode = globalVaultPaymentMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getL1OptionSubText() {
        return l1OptionSubText;
    }

    public void setL1OptionSubText(String l1OptionSubText) {
        this.l1OptionSubText = l1OptionSubText;
    }

    public boolean isOfferAvailable() {
        return isOfferAvailable;
    }

    public void setOfferAvailable(boolean isOfferAvailable) {
        this.isOfferAvailable = isOfferAvailable;
    }
}
