/*
 * Joins each byte's two-digit hex form with no separator, so a 32-byte digest gives 64 characters.
 */
package com.prirador.v2.android.sdk.utils

internal object HexUtils {
    fun toHexString(bytes: ByteArray): String = formatBytes(bytes)

    private fun formatBytes(bytes: ByteArray): String {
        return bytes.joinToString(separator = "", transform = HexByteFormatter.HEX_FORMATTER)
    }

}
