package com.prirador.v2.android.sdk.dto

/**
 * The OAuth channel a host asks for; the server knows each one by its channel type name.
 */
enum class AuthProvider {
    WHATSAPP, GMAIL, TRUECALLER, FACEBOOK, FACEBOOK_SDK, GOOGLE_SDK;

    fun getChannelTypeName(): String = name

    companion object {
        /** An unknown channel name throws, as Enum.valueOf does. */
        fun fromChannel(channel: String): AuthProvider = valueOf(channel)
    }
}
