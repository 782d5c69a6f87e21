package com.prirador.v2.android.sdk.utils

internal object HexUtils {
    /**
     * The output is twice the input length: a 32-byte digest gives 64 characters.
     */
    fun toHexString(bs: ByteArray): String = formatBytes(bs)

    private fun formatBytes(bs: ByteArray): String {
        return bs.joinToString(separator = "", transform = HexByteFormatter.HEX_FORMATTER)
    }

}
