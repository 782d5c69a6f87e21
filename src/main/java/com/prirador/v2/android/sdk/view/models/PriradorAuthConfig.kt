/*
 * Holds authentication settings (a foreground flag, an OTP string and an optional tid) under Gson
 * field names, and passes them between Android components as a Parcelable. The private Parcel
 * constructor reads the fields in the exact order writeToParcel writes them.
 */
package com.prirador.v2.android.sdk.view.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PriradorAuthConfig(
    @SerializedName("isForeground") val isForeground: Boolean = true,
    @SerializedName("otp") val otp: String = "",
    @SerializedName("tid") val tid: String? = null,
) : Parcelable {
    /**
     * The boolean comes back from its 1/0 int form.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isForeground) 1 else 0)
        parcel.writeString(otp)
        // A null tid is written as an empty string, and the reader then returns that empty string.
        parcel.writeString(tid ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PriradorAuthConfig> {
        override fun createFromParcel(parcel: Parcel): PriradorAuthConfig {
            return PriradorAuthConfig(parcel)
        }

        override fun newArray(size: Int): Array<PriradorAuthConfig?> {
            return arrayOfNulls(size)
        }
    }
}
