/*
 * Builds a form-style request body from the payment params and a precomputed hash, for one of two
 * hash commands. Each branch joins SdkHelper.buildFormPair results and passes them through
 * SdkHelper.removeTrailingAmpersand. Any other command returns null.
 */
package com.payu.threeDS2.utils

import com.payu.paymentparamhelper.HashType
import com.payu.paymentparamhelper.PaymentParams

object HashGenerator {

    fun generateHash(
        command: String,
        hashValue: String,
        payUPaymentParams: PaymentParams
    ): String? {
        return if (command == HashType.BinInfoHash.hashName) {
            val sb = StringBuilder()
            sb.append(SdkHelper.buildFormPair("key", payUPaymentParams.key))
            sb.append(SdkHelper.buildFormPair("hash", hashValue))
            sb.append(SdkHelper.buildFormPair("command", command))
            sb.append(SdkHelper.buildFormPair("var1", "1"))
            val cardBin = payUPaymentParams.cardBin
            // var2 carries the card BIN when the BIN is non-empty; otherwise it carries the card
            // token.
            if (!cardBin.isNullOrEmpty()) {
                sb.append(SdkHelper.buildFormPair("var2", payUPaymentParams.cardBin))
            } else {
                sb.append(SdkHelper.buildFormPair("var2", payUPaymentParams.cardToken))
            }
            sb.append(SdkHelper.buildFormPair("var7", "2.2.0"))

            // var5 is appended only when SI params are present, so it always comes after var7 in
            // the body.
            if (payUPaymentParams.siParams != null) {
                sb.append(SdkHelper.buildFormPair("var5", "1"))
            }
            SdkHelper.removeTrailingAmpersand(sb.toString())
        } else if (command == HashType.AuthorizePaymentHash.hashName) {
            // The authorize body sends a fixed empty JSON array as authentication_info and does
            // not depend on the card fields.
            SdkHelper.removeTrailingAmpersand(
                SdkHelper.buildFormPair("key", payUPaymentParams.key) +
                        SdkHelper.buildFormPair("txnid", payUPaymentParams.txnId) +
                        SdkHelper.buildFormPair("amount", payUPaymentParams.amount) +
                        SdkHelper.buildFormPair("hash", hashValue) +
                        SdkHelper.buildFormPair("authentication_info", "[]")
            )
        } else {
            null
        }
    }
}
