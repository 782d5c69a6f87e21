/*
 * Formats one byte as two lowercase hex digits, read as unsigned, so 10 gives "0a" and -1 gives
 * "ff".
 */
package com.prirador.v2.android.sdk.utils

internal class HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence {
        return String.format("%02x", value)
    }

    companion object {
        val HEX_FORMATTER = HexByteFormatter()
    }
}
