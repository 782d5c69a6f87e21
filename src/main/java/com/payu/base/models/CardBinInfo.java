/*
 * Carries the BIN lookup result for one card: its network, credit or debit type, issuer, the
 * charges that apply, and an optional EMI option. It is Serializable, so it travels with a
 * CardOption when that option is parcelled in its serialized form. Every field in it is itself
 * serializable, and the EMIOption field is serializable through PaymentOption.
 */
package com.payu.base.models;

/**
 * What the gateway knows of a card from its BIN, with the charges and EMI option that apply.
 */
public class CardBinInfo implements java.io.Serializable {
    private String binNumber;
    /**
     * Boxed, so it has three states: true, false, or null when unknown. Using isDomestic() where a
     * boolean is expected unboxes it, which throws NullPointerException while the value is null.
     */
    private Boolean isDomestic;
    private CardScheme cardScheme;
    private CardType cardType;
    private String issuingBank;
    /**
     * Boxed like gst, so null means no charge was given, which is separate from a charge of 0.0.
     */
    private Double additionalCharge;
    private Double gst;
    /**
     * Primitive, so this defaults to false until a value is set, and false does not tell "unknown"
     * apart from "not supported".
     */
    private boolean isSiSupported;
    private boolean isBankDown;
    private String cardCategory;
    private String message;
    /**
     * An EMIOption is itself a CardOption, so this can nest a second set of card fields and its
     * own BIN info.
     */
    private EMIOption emiOption;

    public Boolean isDomestic() {
        return isDomestic;
    }

    public void setDomestic(Boolean domestic) {
        isDomestic = domestic;
    }

    public CardScheme getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(CardScheme cardScheme) {
        this.cardScheme = cardScheme;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(Double additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public Double getGst() {
        return gst;
    }

    public void setGst(Double gst) {
        this.gst = gst;
    }

    public boolean isSiSupported() {
        return isSiSupported;
    }

    public void setSiSupported(boolean siSupported) {
        isSiSupported = siSupported;
    }

    public boolean isBankDown() {
        return isBankDown;
    }

    public void setBankDown(boolean bankDown) {
        isBankDown = bankDown;
    }

    public String getCardCategory() {
        return cardCategory;
    }

    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EMIOption getEmiOption() {
        return emiOption;
    }

    public void setEmiOption(EMIOption emiOption) {
        this.emiOption = emiOption;
    }

    public String getBinNumber() {
        return binNumber;
    }

    public void setBinNumber(String binNumber) {
        this.binNumber = binNumber;
    }
}
