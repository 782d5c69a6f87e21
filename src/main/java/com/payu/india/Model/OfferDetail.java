/*
 * Describes one offer field by field and moves it between Android components through a Parcel.
 * writeToParcel and the protected Parcel constructor write and read the same eighteen values in
 * one fixed order; the four option lists (creditCard, netBanking, debitCard, emi) are not among
 * them, so an instance rebuilt from a Parcel has those lists null. Setters store what they are
 * given without checks, and the public no-argument constructor leaves every field at its default.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One offer as the gateway describes it: its key, terms, validity and the limits of its discount,
 * the discount it gives the amount asked for, and the payment options it applies to.
 */
public class OfferDetail implements Parcelable {

    private String offerKey;
    private String offerType;
    private String title;
    private String description;
    private String validFrom;
    private String validTo;
    private String tnc;
    private String tncLink;
    /**
     * discountType and offerPercentage are kept as strings, exactly as set; nothing here parses
     * them into numbers.
     */
    private String discountType;
    private String offerPercentage;
    /**
     * The three amount limits default to 0.0, so an unset limit reads as zero; no check keeps
     * minTxnAmount at or below maxTxnAmount.
     */
    private double maxDiscountPerTxn;
    private double maxTxnAmount;
    private double minTxnAmount;
    private String status;
    private boolean nce;
    private boolean disallowTransactionInvalidOffer;
    /**
     * May be null; the parcel code passes null through, so a copy of an offer without a discount
     * also has none.
     */
    private OfferDiscount offerDiscount;
    private boolean allPaymentMethodsAvailable;
    /**
     * The setters keep the caller's own list object, so adding to that list later changes this
     * offer too.
     */
    private ArrayList<OfferPaymentOption> creditCard;
    private ArrayList<OfferPaymentOption> netBanking;
    private ArrayList<OfferPaymentOption> debitCard;
    private ArrayList<OfferEmiOption> emi;

    public OfferDetail() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getTncLink() {
        return tncLink;
    }

    public void setTncLink(String tncLink) {
        this.tncLink = tncLink;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getOfferPercentage() {
        return offerPercentage;
    }

    public void setOfferPercentage(String offerPercentage) {
        this.offerPercentage = offerPercentage;
    }

    public double getMaxDiscountPerTxn() {
        return maxDiscountPerTxn;
    }

    public void setMaxDiscountPerTxn(double maxDiscountPerTxn) {
        this.maxDiscountPerTxn = maxDiscountPerTxn;
    }

    public double getMaxTxnAmount() {
        return maxTxnAmount;
    }

    public void setMaxTxnAmount(double maxTxnAmount) {
        this.maxTxnAmount = maxTxnAmount;
    }

    public double getMinTxnAmount() {
        return minTxnAmount;
    }

    public void setMinTxnAmount(double minTxnAmount) {
        this.minTxnAmount = minTxnAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNce() {
        return nce;
    }

    public void setNce(boolean nce) {
        this.nce = nce;
    }

    public boolean isDisallowTransactionInvalidOffer() {
        return disallowTransactionInvalidOffer;
    }

    public void setDisallowTransactionInvalidOffer(boolean disallowTransactionInvalidOffer) {
        this.disallowTransactionInvalidOffer = disallowTransactionInvalidOffer;
    }

    public OfferDiscount getOfferDiscount() {
        return offerDiscount;
    }

    public void setOfferDiscount(OfferDiscount offerDiscount) {
        this.offerDiscount = offerDiscount;
    }

    public boolean isAllPaymentMethodsAvailable() {
        return allPaymentMethodsAvailable;
    }

    public void setAllPaymentMethodsAvailable(boolean allPaymentMethodsAvailable) {
        this.allPaymentMethodsAvailable = allPaymentMethodsAvailable;
    }

    public ArrayList<OfferPaymentOption> getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(ArrayList<OfferPaymentOption> creditCard) {
        this.creditCard = creditCard;
    }

    public ArrayList<OfferPaymentOption> getNetBanking() {
        return netBanking;
    }

    public void setNetBanking(ArrayList<OfferPaymentOption> netBanking) {
        this.netBanking = netBanking;
    }

    public ArrayList<OfferPaymentOption> getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(ArrayList<OfferPaymentOption> debitCard) {
        this.debitCard = debitCard;
    }

    public ArrayList<OfferEmiOption> getEmi() {
        return emi;
    }

    public void setEmi(ArrayList<OfferEmiOption> emi) {
        this.emi = emi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: ten strings, then the three limits as doubles,
        // status, the two flags as bytes, the nested discount, and the last flag.
        dest.writeString(offerKey);
        dest.writeString(offerType);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(validFrom);
        dest.writeString(validTo);
        dest.writeString(tnc);
        dest.writeString(tncLink);
        dest.writeString(discountType);
        dest.writeString(offerPercentage);
        dest.writeDouble(maxDiscountPerTxn);
        dest.writeDouble(maxTxnAmount);
        dest.writeDouble(minTxnAmount);
        dest.writeString(status);
        // A flag goes out as one byte, 1 for true and 0 for false; reading treats any non-zero
        // byte as true.
        dest.writeByte((byte) (nce ? 1 : 0));
        dest.writeByte((byte) (disallowTransactionInvalidOffer ? 1 : 0));
        // writeParcelable records the object's class name before its contents, or a null marker
        // when offerDiscount is null, and passes flags on to the nested write.
        dest.writeParcelable(offerDiscount, flags);
        // allPaymentMethodsAvailable is written after the nested discount, and the constructor
        // reads it in that same spot.
        dest.writeByte((byte) (allPaymentMethodsAvailable ? 1 : 0));
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order; reading one value out of
     * place shifts every value after it.
     */
    protected OfferDetail(Parcel in) {
        offerKey = in.readString();
        offerType = in.readString();
        title = in.readString();
        description = in.readString();
        validFrom = in.readString();
        validTo = in.readString();
        tnc = in.readString();
        tncLink = in.readString();
        discountType = in.readString();
        offerPercentage = in.readString();
        maxDiscountPerTxn = in.readDouble();
        maxTxnAmount = in.readDouble();
        minTxnAmount = in.readDouble();
        status = in.readString();
        nce = in.readByte() != 0;
        disallowTransactionInvalidOffer = in.readByte() != 0;
        // OfferDiscount's class loader is needed to load the class whose name was written, and a
        // written null comes back as null.
        offerDiscount = in.readParcelable(OfferDiscount.class.getClassLoader());
        allPaymentMethodsAvailable = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild offers, one or an array, from a
     * Parcel.
     */
    public static final Creator<OfferDetail> CREATOR = new Creator<OfferDetail>() {
        @Override
        public OfferDetail createFromParcel(Parcel source) {
            return new OfferDetail(source);
        }

        @Override
        public OfferDetail[] newArray(int size) {
            // Returns an array of nulls of the asked size, for the platform to fill.
            return new OfferDetail[size];
        }
    };
}
