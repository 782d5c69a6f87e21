package com.prirador.autoread.utils

/** A WhatsApp OTP read: the code on success, else the error (and its code). */
data class OtpResult(val isSuccess: Boolean, val token: String?, val error: String?) {
    var code: Int? = null
        private set

    fun withCode(code: Int): OtpResult = apply { this.code = code }
}
