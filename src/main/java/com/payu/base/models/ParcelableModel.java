package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A model that the checkout puts into bundles (fragment arguments, saved state): it is parcelled
 * whole, as its serialized form, so a subclass comes back as itself.
 */
public interface ParcelableModel extends Parcelable, Serializable {

    Creator<ParcelableModel> CREATOR = new Creator<ParcelableModel>() {
        @Override
        public ParcelableModel createFromParcel(Parcel source) {
            return (ParcelableModel) source.readSerializable();
        }

        @Override
        public ParcelableModel[] newArray(int size) {
            return new ParcelableModel[size];
        }
    };

    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
