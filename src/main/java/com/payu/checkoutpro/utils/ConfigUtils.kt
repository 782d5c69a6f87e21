package com.payu.checkoutpro.utils

/**
 * Builds the otherParams of a payment option: its pg and bank code.
 */
object ConfigUtils {
    fun buildOtherParams(pg: String, bankCode: String?): HashMap<String, Any?> =
        hashMapOf("pg" to pg, "bankCode" to bankCode)
}
