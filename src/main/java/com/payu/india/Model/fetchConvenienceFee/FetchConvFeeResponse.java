/*
 * Holds the fee-combination map from a convenience-fee lookup and carries it across a Parcel as
 * one serialized object. Every key and value in the map must therefore be Serializable. No
 * per-entry parcel code is involved, so the map's contents are rebuilt by Java serialization.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class FetchConvFeeResponse implements Parcelable {

    private HashMap combinations;

    public FetchConvFeeResponse() {

    }

    public HashMap getCombinations() {
        return combinations;
    }

    public void setCombinations(HashMap combinations) {
        this.combinations = combinations;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null map is written as null and read back as null, while a map with entries needs
        // serializable contents for this call to succeed.
        dest.writeSerializable(this.combinations);
    }

    protected FetchConvFeeResponse(Parcel in) {
        // The cast must match the type that writeToParcel wrote, which is the HashMap held in
        // combinations.
        this.combinations = (HashMap) in.readSerializable();
    }

    public static final Creator<FetchConvFeeResponse> CREATOR = new Creator<FetchConvFeeResponse>() {
        @Override
        public FetchConvFeeResponse createFromParcel(Parcel source) {
            return new FetchConvFeeResponse(source);
        }

        @Override
        public FetchConvFeeResponse[] newArray(int size) {
            return new FetchConvFeeResponse[size];
        }
    };
}
