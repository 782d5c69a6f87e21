package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.SessionInfo

internal suspend fun resultCallbackSuspend(sessionInfo: SessionInfo, onSuccess: (sessionInfo: SessionInfo) -> Unit, onError: (message: String) -> Unit) {
    // A non-null error message is reported alone; otherwise the session goes to onSuccess.
    val errorMessage = sessionInfo.errorMessage
    if (errorMessage != null) {
        onError.invoke(errorMessage)
        return
    }
    onSuccess.invoke(sessionInfo)
}
