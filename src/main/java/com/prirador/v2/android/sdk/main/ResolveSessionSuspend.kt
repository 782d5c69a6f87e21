/*
 * Hands the session's SDK auth parameters and callback to the service to start SDK authentication.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse

internal suspend fun resolveSessionSuspend(service: PriradorServiceImpl, session: PostIntentUseCaseResponse, callback: (String) -> Unit) {
    service.startSdkAuth(session.sdkAuthParams, callback)
}
