/*
 * Carries the discount figures for one offer as a plain bean and moves them between Android
 * components as a Parcel. Setters store values without checks, so the amounts stay 0.0 and the
 * text fields stay null until set. writeToParcel and the Parcel constructor must list the six
 * fields in the same order and with the same types, because a Parcel is read back by position, not
 * by name.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The discount an offer gives a transaction.
 */
public class OfferDiscount implements Parcelable {

    private double discount;
    private double discountedAmount;
    private String discountType;
    private String offerKey;
    private String offerType;
    private double maxDiscount;

    public OfferDiscount() {
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getOfferKey() {
        return offerKey;
    }

    public void setOfferKey(String offerKey) {
        this.offerKey = offerKey;
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public double getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(double maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(discount);
        dest.writeDouble(discountedAmount);
        dest.writeString(discountType);
        dest.writeString(offerKey);
        dest.writeString(offerType);
        dest.writeDouble(maxDiscount);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (double, double, three
     * strings, double); a new field must be added at the same position in both.
     */
    protected OfferDiscount(Parcel in) {
        discount = in.readDouble();
        discountedAmount = in.readDouble();
        discountType = in.readString();
        offerKey = in.readString();
        offerType = in.readString();
        maxDiscount = in.readDouble();
    }

    /**
     * Lets Parcel and Intent code rebuild an OfferDiscount; newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<OfferDiscount> CREATOR = new Creator<OfferDiscount>() {
        @Override
        public OfferDiscount createFromParcel(Parcel source) {
            return new OfferDiscount(source);
        }

        @Override
        public OfferDiscount[] newArray(int size) {
            return new OfferDiscount[size];
        }
    };
}
