package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse

/**
 * Starts SDK auth from the session's auth params, passing the callback unchanged.
 */
private suspend fun resolveSession(service: PriradorServiceImpl, session: PostIntentUseCaseResponse, callback: (String) -> Unit) {
    service.startSdkAuth(session.getSdkAuthParams(), callback)
}
