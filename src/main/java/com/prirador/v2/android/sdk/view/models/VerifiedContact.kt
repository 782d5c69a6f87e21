/*
 * Holds one contact with its provider name, contact type, uuid and a mutable status, under Gson
 * field names, and passes it between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor handle the five values in the same order: contact, providerName, type
 * ordinal, uuid, status.
 */
package com.prirador.v2.android.sdk.view.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

internal data class VerifiedContact(
    @SerializedName("contact")
    val contact: String,
    @SerializedName("providerName")
    val providerName: String,
    @SerializedName("contactType")
    val contactType: ContactType,
    @SerializedName("uuid")
    val uuid: String,
) : Parcelable {
    val contactText: String
        get() {
            return contact
        }

    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy ignore it; only
     * the parcel path keeps it.
     */
    var status = 0

    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: throw IllegalArgumentException("error in parsing"),
        parcel.readString() ?: throw IllegalArgumentException("error in parsing"),
        ContactType.fromOrdinal(parcel.readInt()),
        parcel.readString() ?: throw IllegalArgumentException("")
    ) {
        this.status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contact)
        parcel.writeString(providerName)
        // The reader decodes this with ContactType.fromOrdinal, so reordering the enum constants
        // changes how stored values read back.
        parcel.writeInt(contactType.ordinal)
        parcel.writeString(uuid)
        parcel.writeInt(this.status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerifiedContact> {
        override fun createFromParcel(parcel: Parcel): VerifiedContact {
            return VerifiedContact(parcel)
        }

        override fun newArray(size: Int): Array<VerifiedContact?> {
            return arrayOfNulls(size)
        }
    }
}
