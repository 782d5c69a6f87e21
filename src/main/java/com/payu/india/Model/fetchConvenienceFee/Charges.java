/*
 * Represents one charge line with an amount, type, mode, description and tax, exposed through
 * plain getters and setters. It can be written to a Parcel field by field, and it is also
 * Serializable so it can sit inside the Serializable FetchConvFeeCombinations that holds a list of
 * these.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Charges implements Parcelable, Serializable {

    /**
     * amount and tax default to 0.0 when they are never set.
     */
    private double amount;
    private String type;
    private String mode;
    private String description;
    private double tax;

    public double getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getDescription() {
        return description;
    }

    public double getTax() {
        return tax;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is mode, type, amount, tax, description, which differs from the order
        // the fields are declared in. The Parcel constructor must read in exactly this order, or
        // values shift, for example a double being read where a string was written.
        dest.writeString(this.mode);
        dest.writeString(this.type);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.tax);
        dest.writeString(this.description);
    }

    public Charges() {
    }

    /**
     * This mirrors the write order in writeToParcel.
     */
    protected Charges(Parcel in) {
        this.mode = in.readString();
        this.type = in.readString();
        this.amount = in.readDouble();
        this.tax = in.readDouble();
        this.description = in.readString();
    }

    public static final Creator<Charges> CREATOR = new Creator<Charges>() {
        @Override
        public Charges createFromParcel(Parcel source) {
            return new Charges(source);
        }

        @Override
        public Charges[] newArray(int size) {
            return new Charges[size];
        }
    };
}
