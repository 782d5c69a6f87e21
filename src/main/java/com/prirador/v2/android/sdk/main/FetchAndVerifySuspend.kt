/*
 * Completes passkey verification for a session and falls back to a new intent request when it
 * fails. On success, the pair from the passkey handler gives an optional string for the callback
 * and a response to dispatch. On failure, a fresh intent is posted for the known contact or the
 * current uid. The auth state is then set on the main dispatcher, and finishing is handed to the
 * service.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchAndVerifySuspend(service: PriradorServiceImpl, session: PostIntentUseCaseResponse, authRequestData: AuthRequestData, callback: (String) -> Unit, onSessionInfo: (SessionInfo) -> Unit) {
    // The session must carry a passkey request string, because the not-null assertion throws when
    // it is null.
    val response = service.passkeyHandler().handleRequest(session.passkeyRequestStr!!)
    if (response.isSuccess) {
        response.getOrThrow().let {
            // The callback fires only when the second element is present, but the first element is
            // dispatched either way.
            if (it.second != null) {
                callback.invoke(it.second!!)
            }
            service.dispatchResponse(it.first)
        }
    } else {
        val userInput = authRequestData.contactData
        val intentResponse : PostIntentUseCaseResponse
        // Without contact data the request is keyed by the manager's uid; otherwise it uses the
        // verified contact's uuid.
        if (userInput == null) {
            intentResponse = service.postIntentUseCase().execute(authRequestData, LongClawManager.uid, service.otpLength(), true)
        } else {
            // Marking the contact as a fallback before re-posting changes the same object that
            // finishAuth later receives through authRequestData.
            userInput.isFallback = true
            intentResponse = service.postIntentUseCase().execute(authRequestData, userInput.verifiedContact.uuid, service.otpLength(), true)
        }
        // Only the state write switches to the main dispatcher; finishAuth then runs back on the
        // caller's context.
        withContext(Dispatchers.Main){
            service.setAuthState(service.authStateValue())
        }
        service.finishAuth(intentResponse, authRequestData, callback, onSessionInfo)
    }
}
