package com.payu.threeDS2.utils

import com.payu.threedsbase.data.SecurityWarning
import com.payu.threedsbase.enums.Severity

internal object SdkHelper {

    /**
     * Strips exactly one trailing '&', as left by buildFormPair. An empty string throws, because
     * index -1 is read.
     */
    fun removeTrailingAmpersand(params: String): String {
        return if (params[params.length - 1] == '&') {
            params.substring(0, params.length - 1)
        } else params
    }

    fun buildFormPair(key: String, value: String): String {
        // Neither part is URL-encoded. Chained pairs read "a=1&b=2&" until the last '&' is
        // trimmed.
        return "$key=$value&"
    }

    fun mapWarnings(warnings: List<com.elvevio.threeds2.sdk.cfg.n>): List<SecurityWarning> {
        return warnings.map { SecurityWarning(it.a(), it.b(), mapLevelToSeverity(it)) }
    }

    private fun mapLevelToSeverity(it: com.elvevio.threeds2.sdk.cfg.n): Severity {
        return when (it.c()) {
            com.elvevio.threeds2.sdk.cfg.j.LOW -> Severity.LOW
            com.elvevio.threeds2.sdk.cfg.j.MEDIUM -> Severity.MEDIUM
            com.elvevio.threeds2.sdk.cfg.j.HIGH -> Severity.HIGH
        }
    }
}
