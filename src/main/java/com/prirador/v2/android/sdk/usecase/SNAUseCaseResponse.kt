/*
 * Pairs an optional SessionInfo with an array of PriradorResponse values. It overrides equals and
 * hashCode so that the array is compared by content, since a data class compares array fields by
 * reference.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SessionInfo

data class SNAUseCaseResponse(
    val tokenAsIdUIdAndTimerSettings: SessionInfo?,
    val priradorResponse: Array<PriradorResponse>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SNAUseCaseResponse

        if (tokenAsIdUIdAndTimerSettings != other.tokenAsIdUIdAndTimerSettings) return false
        if (!priradorResponse.contentEquals(other.priradorResponse)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tokenAsIdUIdAndTimerSettings?.hashCode() ?: 0
        // A null session hashes as 0; a session hash of 7, for example, gives 217 plus the array's
        // content hash.
        result = 31 * result + priradorResponse.contentHashCode()
        return result
    }
}
