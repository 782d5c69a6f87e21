/*
 * Carries the card facts a BIN lookup returns between Android components through a Parcel.
 * writeToParcel and the protected Parcel constructor form a pair: they write and read the five
 * fields in one fixed order, and CREATOR is how the platform finds that constructor. A field added
 * to the class needs a write and a read at the same position in both, or every later field is read
 * from the wrong bytes.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the gateway knows of a card from its number: type, category, issuer, whether it is domestic
 * and whether it supports standing instructions.
 */
public class CardInformation implements Parcelable {

    private String cardType;
    private String cardCategory;
    private boolean domestic;
    private boolean siSupported;
    private String issuingBank;

    public CardInformation() {
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardCategory() {
        return cardCategory;
    }

    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public boolean isDomestic() {
        return domestic;
    }

    public void setDomestic(boolean domestic) {
        this.domestic = domestic;
    }

    public boolean isSiSupported() {
        return siSupported;
    }

    public void setSiSupported(boolean siSupported) {
        this.siSupported = siSupported;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(cardCategory);
        // Each boolean takes one byte: true goes out as 1, and the constructor turns any non-zero
        // byte back into true.
        dest.writeByte((byte) (domestic ? 1 : 0));
        dest.writeByte((byte) (siSupported ? 1 : 0));
        dest.writeString(issuingBank);
    }

    protected CardInformation(Parcel in) {
        cardType = in.readString();
        cardCategory = in.readString();
        domestic = in.readByte() != 0;
        siSupported = in.readByte() != 0;
        issuingBank = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<CardInformation> CREATOR = new Creator<CardInformation>() {
        @Override
        public CardInformation createFromParcel(Parcel source) {
            return new CardInformation(source);
        }

        @Override
        public CardInformation[] newArray(int size) {
            return new CardInformation[size];
        }
    };
}
