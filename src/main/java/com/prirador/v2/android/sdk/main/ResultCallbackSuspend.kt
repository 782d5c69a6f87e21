package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.SessionInfo

internal suspend fun resultCallbackSuspend(sdkIntent: SessionInfo, onSuccess: (sessionInfo: SessionInfo) -> Unit, onError: (message: String) -> Unit) {
    // Errors are reported only when the session carries a non-null error message.
    val errorMessage = sdkIntent.errorMessage
    if (errorMessage != null) {
        onError.invoke(errorMessage)
    }
    onSuccess.invoke(sdkIntent)
}
