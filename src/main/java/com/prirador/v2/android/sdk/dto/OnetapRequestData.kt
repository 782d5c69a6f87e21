/*
 * Pairs a one-tap verified contact with a mutable fallback flag.
 */
package com.prirador.v2.android.sdk.dto

import com.prirador.v2.android.sdk.view.models.VerifiedContact

internal data class OnetapRequestData(val verifiedContact: VerifiedContact, var isFallback: Boolean)
