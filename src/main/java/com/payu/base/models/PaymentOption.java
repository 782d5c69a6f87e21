/*
 * Is the base of every payment option, and subclasses add card, UPI, wallet and EMI fields. It is
 * parcelled in its serialized form through ParcelableModel, so every field that is not transient
 * must hold a serializable value for the write to work. Options can nest through optionList, as an
 * EMI bank's tenures do.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * One way to pay (a bank, an app, a card...); otherParams holds what the post needs, such as
 * "pg" and "bankCode".
 */
public class PaymentOption implements ParcelableModel {
    /**
     * Boxed with gst, so null (not given) is separate from zero.
     */
    private Double additionalCharge;
    private Double gst;
    private String phoneNumber;
    private String bankCode;
    /**
     * Transient, so Java serialization skips it. Since writeToParcel writes the serialized object,
     * an option read back from a parcel has this drawable set to null.
     */
    private transient android.os.Parcelable drawable;
    private String bankName;
    private PaymentType paymentType;
    /**
     * Typed as Object, so serialization depends on the type of the value put here, and a value
     * that is not Serializable makes the parcel write fail.
     */
    private Object otherParams;
    private boolean isBankDown;
    private String subText;
    /**
     * Holds child options of the same base type, such as tenures under an EMI bank. Null means
     * there are no child options.
     */
    private ArrayList<PaymentOption> optionList;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public Object getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Object otherParams) {
        this.otherParams = otherParams;
    }

    public boolean isBankDown() {
        return isBankDown;
    }

    public void setBankDown(boolean bankDown) {
        isBankDown = bankDown;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public ArrayList<PaymentOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<PaymentOption> optionList) {
        this.optionList = optionList;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * After a parcel round trip this returns null, even if a drawable was set before the option
     * was parcelled.
     */
    public android.os.Parcelable getDrawable() {
        return drawable;
    }

    public void setDrawable(android.os.Parcelable drawable) {
        this.drawable = drawable;
    }
}
