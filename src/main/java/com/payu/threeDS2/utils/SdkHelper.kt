/*
 * Stateless helpers that build and trim ampersand-joined key=value strings, and that convert the
 * SDK's security issues into SecurityWarning objects with a matching Severity.
 */
package com.payu.threeDS2.utils

import com.elvevio.threeds2.sdk.cfg.Level
import com.elvevio.threeds2.sdk.cfg.SecurityIssue
import com.payu.threedsbase.data.SecurityWarning
import com.payu.threedsbase.enums.Severity

internal object SdkHelper {

    /**
     * Removes only one final '&', so joined buildFormPair results become a clean form string, for
     * example "a=1&b=2&" becomes "a=1&b=2".
     */
    fun removeTrailingAmpersand(params: String): String {
        return if (params[params.length - 1] == '&') {
            params.substring(0, params.length - 1)
        } else params
    }

    fun buildFormPair(key: String, value: String): String {
        return "$key=$value&"
    }

    fun mapWarnings(warnings: List<SecurityIssue>): List<SecurityWarning> {
        return warnings.map { SecurityWarning(it.code, it.description, mapLevelToSeverity(it)) }
    }

    private fun mapLevelToSeverity(it: SecurityIssue): Severity {
        // Maps each Level to the Severity of the same name.
        return when (it.level) {
            Level.LOW -> Severity.LOW
            Level.MEDIUM -> Severity.MEDIUM
            Level.HIGH -> Severity.HIGH
        }
    }
}
