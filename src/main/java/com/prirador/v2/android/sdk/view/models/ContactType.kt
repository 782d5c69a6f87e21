/*
 * Defines the two contact kinds and decodes them either from a parcel ordinal or from a
 * case-insensitive name.
 */
package com.prirador.v2.android.sdk.view.models

internal enum class ContactType {
    PHONE,
    EMAIL;
    companion object {
        /**
         * Any ordinal other than 0 or 1 yields PHONE.
         */
        fun fromOrdinal(ordinal: Int): ContactType {
            return when (ordinal) {
                0 -> PHONE
                1 -> EMAIL
                else -> PHONE
            }
        }

        /**
         * Lowercases first, so "Mobile" gives PHONE; unrecognised text also gives PHONE.
         */
        fun fromString(value: String): ContactType {
            return when (value.lowercase()) {
                "email" -> EMAIL
                "phone", "mobile" -> PHONE
                else -> return PHONE
            }
        }
    }
}
