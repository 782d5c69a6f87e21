package com.prirador.v2.android.sdk.dto

import com.prirador.v2.android.sdk.network.model.TimerSettings

/**
 * The session an intent or a silent-auth result hands back: the channel auth token, asId, uid and
 * the polling timer settings.
 */
data class SessionInfo(
    val token: String,
    val asId: String?,
    val uid: String?,
    val timerSettings: TimerSettings?,
    val errorMessage: String? = null
)
