package com.prirador.v2.android.sdk.dto

/**
 * Server error codes that end an auth flow (the one SilentAuthPoller terminates with): nothing
 * else is tried after one of them.
 */
object ErrorCodes {
    val terminalCodes: Set<String> = setOf("7161")
}
