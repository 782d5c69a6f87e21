/*
 * Starts login polling with the session's timer settings, or with null when the holder is absent.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse

internal suspend fun timerStartSuspend(service: PriradorServiceImpl, session: PostIntentUseCaseResponse) {
    service.loginUseCase.startPolling(session.tokenAsIdUIdAndTimerSettings?.timerSettings)
}
