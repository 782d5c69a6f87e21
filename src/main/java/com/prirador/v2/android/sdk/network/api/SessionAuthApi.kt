/*
 * Declares the session authentication POST. Its relative path without a leading slash resolves
 * under the base URL's path, and headers are supplied per call.
 */
package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.session.AuthSession
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface SessionAuthApi {

    @POST("v4/session/authenticate")
    suspend fun authenticateSession(
        @HeaderMap headers: Map<String, String>,
        @Body body: Map<String, String>
    ): Response<AuthSession>
}
