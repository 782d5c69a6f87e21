package com.payu.ui.model.utils

/**
 * Tells whether a merchant's colour is a hex colour that Color.parseColor takes (#RRGGBB or #AARRGGBB).
 */
object HexColorValidator {
    private val HEX = Regex("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")

    fun validate(color: String?): Boolean = color != null && HEX.matches(color)
}
