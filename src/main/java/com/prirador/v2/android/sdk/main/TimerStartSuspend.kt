package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse

private suspend fun startTimer(service: PriradorServiceImpl, session: PostIntentUseCaseResponse) {
    // Timer settings may be null when the session has none; null reaches the poller.
    service.transactionPoller().startPolling(session.getTokenAsIdUIdAndTimerSettings()?.getTimerSettings())
}
