package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.usecase.PostIntentUseCaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun fetchAndVerify(service: PriradorServiceImpl, session: PostIntentUseCaseResponse, authRequestData: AuthRequestData, callback: (String) -> Unit, onSessionInfo: (SessionInfo) -> Unit) {
    // Passkey is tried first; any failure falls back to posting a fresh intent.
    val response = service.passkeyHandler().handleRequest(session.getPasskeyRequestStr())
    if (response.isSuccess) {
        response.getOrThrow().let {
            if (it.second != null) {
                callback.invoke(it.second!!)
            }
            service.handlePriradorResponse(it.first)
        }
    } else {
        val userInput = authRequestData.getContactData()
        val intentRequest : PostIntentUseCaseResponse
        // Without contact data, the uid stands in as the session identifier.
        if (userInput == null) {
            intentRequest = service.postIntentUseCase().execute(authRequestData, LongClawManager.getUid(), service.otpLength(), true)
        } else {
            userInput.markVerified(true)
            intentRequest = service.postIntentUseCase().execute(authRequestData, userInput.getSession().getIdentifier(), service.otpLength(), true)
        }
        // Auth state is set on the main dispatcher before finishing auth.
        withContext(Dispatchers.Main){
            service.setAuthState(service.authStateValue())
        }
        service.finishAuth(intentRequest, authRequestData, callback, onSessionInfo)
    }
}
