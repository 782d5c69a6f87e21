/*
 * Represents one fee combination: a payment mode, a card type, an issuer code and a list of
 * Charges. Setters fill it in, and getters expose every field except the card type. It can be
 * parceled or Java-serialized. The parcel holds the three strings followed by the typed list, and
 * the Parcel constructor reads them back in that order, rebuilding the list with Charges.CREATOR.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class FetchConvFeeCombinations implements Parcelable, Serializable {
    private String mode;
    private String cardType;
    private String issuerCode;
    private ArrayList<Charges> charges;

    public FetchConvFeeCombinations() {
    }

    public String getMode() {
        return mode;
    }

    public ArrayList<Charges> getCharges() {
        return charges;
    }

    public String getIssuerCode() {
        return issuerCode;
    }


    public void setCharges(ArrayList<Charges> charges) {
        this.charges = charges;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mode);
        dest.writeString(this.cardType);
        dest.writeString(this.issuerCode);
        // For a null list, writeTypedList writes a -1 marker and createTypedArrayList returns
        // null, so a null charges list is still null after a round trip.
        dest.writeTypedList(this.charges);
    }

    protected FetchConvFeeCombinations(Parcel in) {
        this.mode = in.readString();
        this.cardType = in.readString();
        this.issuerCode = in.readString();
        // The element creator must be the one for the type that writeTypedList wrote, here
        // Charges.
        this.charges = in.createTypedArrayList(Charges.CREATOR);
    }

    public static final Creator<FetchConvFeeCombinations> CREATOR = new Creator<FetchConvFeeCombinations>() {
        @Override
        public FetchConvFeeCombinations createFromParcel(Parcel source) {
            return new FetchConvFeeCombinations(source);
        }

        @Override
        public FetchConvFeeCombinations[] newArray(int size) {
            return new FetchConvFeeCombinations[size];
        }
    };
}
