/*
 * Holds the result of a BIN lookup: card information, the offer-validation result, and a map of
 * convenience-fee combinations. It carries all three across a Parcel. writeToParcel writes the
 * card info, the offer details, the map size, and then each key and value in turn. The Parcel
 * constructor reads that same sequence back and rebuilds the map as a HashMap of String to
 * FetchConvFeeCombinations.
 */
package com.payu.india.Model.binBaseDetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.CardInformation;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;
import com.payu.india.Model.OfferTransactionResult;

import java.util.HashMap;
import java.util.Map;

public class BinBaseDetailsResponse implements Parcelable {

    private CardInformation cardInformation;
    private OfferTransactionResult validateOfferDetails;
    /**
     * The map is a raw HashMap. The parcel code treats its keys as Strings and its values as
     * Parcelables, and reads the values back as FetchConvFeeCombinations.
     */
    private HashMap combinations;

    public CardInformation getCardInformation() {
        return cardInformation;
    }

    public HashMap getCombinations() {
        return combinations;
    }

    public OfferTransactionResult getValidateOfferDetails() {
        return validateOfferDetails;
    }

    public void setCardInformation(CardInformation cardInformation) {
        this.cardInformation = cardInformation;
    }

    public void setCombinations(HashMap combinations) {
        this.combinations = combinations;
    }

    public void setValidateOfferDetails(OfferTransactionResult validateOfferDetails) {
        this.validateOfferDetails = validateOfferDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cardInformation, flags);
        dest.writeParcelable(this.validateOfferDetails, flags);
        // combinations must be set before parceling, because its size is read here. The count goes
        // first so the reader knows how many pairs follow. For example, a map with two entries
        // writes 2, then key1, value1, key2, value2; an empty map writes only 0.
        dest.writeInt(this.combinations.size());
        for (Object o : this.combinations.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Keys are cast to String and values to Parcelable, so an entry of any other type
            // throws ClassCastException.
            dest.writeString((String) entry.getKey());
            dest.writeParcelable((Parcelable) entry.getValue(), flags);
        }
    }

    public BinBaseDetailsResponse() {
    }

    protected BinBaseDetailsResponse(Parcel in) {
        this.cardInformation = in.readParcelable(CardInformation.class.getClassLoader());
        this.validateOfferDetails = in.readParcelable(OfferTransactionResult.class.getClassLoader());
        int combinationsSize = in.readInt();
        // The map is sized from the count written above. The loop below reads each key and then
        // its value, mirroring the write order.
        this.combinations = new HashMap<String, FetchConvFeeCombinations>(combinationsSize);
        for (int i = 0; i < combinationsSize; i++) {
            String key = in.readString();
            FetchConvFeeCombinations value = in.readParcelable(FetchConvFeeCombinations.class.getClassLoader());
            this.combinations.put(key, value);
        }
    }

    public static final Creator<BinBaseDetailsResponse> CREATOR = new Creator<BinBaseDetailsResponse>() {
        @Override
        public BinBaseDetailsResponse createFromParcel(Parcel source) {
            return new BinBaseDetailsResponse(source);
        }

        @Override
        public BinBaseDetailsResponse[] newArray(int size) {
            return new BinBaseDetailsResponse[size];
        }
    };
}
