/*
 * Holds the result of one intent post. Each branch in PostIntentUseCase fills only the fields it
 * needs and leaves the rest null, while priradorResponse and isPollingRequired have no defaults
 * and must always be given.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SdkAuthParams
import com.prirador.v2.android.sdk.dto.SessionInfo

data class PostIntentUseCaseResponse(
    val intent: String? = null,
    val priradorResponse: PriradorResponse?,
    val tokenAsIdUIdAndTimerSettings: SessionInfo? = null,
    val passkeyRequestStr: String? = null,
    val uid : String? = null,
    val sdkAuthParams: SdkAuthParams? = null,
    val isPollingRequired: Boolean,
    val isSNA: Boolean = false
)
