/*
 * Holds the result of validating one offer and can pass it between Android components as a Parcel.
 * Setters store values as given; until set, amount is 0.0, valid is false and the object fields
 * are null. writeToParcel and the Parcel constructor share one fixed field order, and the nested
 * OfferDiscount and OfferDetail travel inside the same Parcel as Parcelables of their own.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gateway's answer to validating an offer for a transaction: whether it applies, the discount,
 * and the offer itself.
 */
public class OfferTransactionResult implements Parcelable {

    private double amount;
    private String paymentCode;
    private String category;
    /**
     * Defaults to false, so an object that was never given a value here reads as not valid.
     */
    private boolean valid;
    private String mid;
    private String failureReason;
    private OfferDiscount offerDiscount;
    private OfferDetail offerDetail;

    public OfferTransactionResult() {
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public OfferDiscount getOfferDiscount() {
        return offerDiscount;
    }

    public void setOfferDiscount(OfferDiscount offerDiscount) {
        this.offerDiscount = offerDiscount;
    }

    public OfferDetail getOfferDetail() {
        return offerDetail;
    }

    public void setOfferDetail(OfferDetail offerDetail) {
        this.offerDetail = offerDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(paymentCode);
        dest.writeString(category);
        // valid is stored as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(mid);
        dest.writeString(failureReason);
        // A null offerDiscount or offerDetail is written as a null marker and comes back as null,
        // so either may be absent after unparcelling.
        dest.writeParcelable(offerDiscount, flags);
        dest.writeParcelable(offerDetail, flags);
    }

    protected OfferTransactionResult(Parcel in) {
        amount = in.readDouble();
        paymentCode = in.readString();
        category = in.readString();
        valid = in.readByte() != 0;
        mid = in.readString();
        failureReason = in.readString();
        // Each nested object is read with its own class's class loader so Parcel can find that
        // class; this read order must match the write order above.
        offerDiscount = in.readParcelable(OfferDiscount.class.getClassLoader());
        offerDetail = in.readParcelable(OfferDetail.class.getClassLoader());
    }

    public static final Creator<OfferTransactionResult> CREATOR = new Creator<OfferTransactionResult>() {
        @Override
        public OfferTransactionResult createFromParcel(Parcel source) {
            return new OfferTransactionResult(source);
        }

        @Override
        public OfferTransactionResult[] newArray(int size) {
            return new OfferTransactionResult[size];
        }
    };
}
