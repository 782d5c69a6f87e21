/*
 * A Parcelable data class, so the one-tap dialog's texts can travel in an Intent or Bundle.
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.prirador.v2.android.sdk.network.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/** The one-tap dialog's titles (before and after a pick), its consent text and the terms link. */
data class TermsAndConditions(
    val firstTitle: String?,
    val secondTitle: String?,
    val link: String,
    val consentText: CharSequence?
) : Parcelable {
    /**
     * The order is first title, second title, link, then consent text; createFromParcel reads them
     * back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstTitle)
        parcel.writeString(secondTitle)
        parcel.writeString(link)
        // TextUtils.writeToParcel keeps the spans of a styled CharSequence, which writeString
        // would drop.
        TextUtils.writeToParcel(consentText, parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TermsAndConditions> {
        /**
         * link is non-null, so a null read becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel) = TermsAndConditions(
            parcel.readString(), parcel.readString(), parcel.readString().orEmpty(),
            TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<TermsAndConditions?> = arrayOfNulls(size)
    }
}
