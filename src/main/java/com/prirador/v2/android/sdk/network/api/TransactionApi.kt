/*
 * Declares the transaction endpoints as suspend Retrofit calls returning Response, so non-2xx
 * replies come back as values and only transport failures throw. Each path starts with a slash and
 * therefore resolves from the host root of the base URL. The state value is substituted into each
 * path.
 */
package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.network.model.IntentResponse
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.PostIntentRequestBody
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.network.model.TransactionStatusResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface TransactionApi {

    @POST("/v3/lp/user/transaction/intent/{state}")
    suspend fun submitIntent(
        @Path("state") state: String, @Body body: PostIntentRequestBody
    ): Response<IntentResponse>

    /**
     * Sent through the main client, the query parameters from this map are followed by the shared
     * parameters that RequestParamsInterceptor appends to every GET.
     */
    @GET("/v2/state")
    suspend fun getState(@QueryMap queryParams: Map<String, String>): Response<StateApiResponse>

    @GET("/v3/lp/user/transaction/status/{state}")
    suspend fun getTransactionStatus(@Path("state") state: String): Response<TransactionStatusResponse>

    @POST("/v3/lp/user/transaction/otp/{state}")
    suspend fun submitOtp(
        @Path("state") state: String, @Body body: Map<String, String>
    ): Response<TransactionStatusResponse>

    // Silent auth
    @GET("/v3/lp/user/transaction/silent-auth-status/{state}")
    suspend fun getSilentAuthStatus(
        @Path("state") state: String, @QueryMap queryParams: Map<String, String>
    ): Response<TransactionStatusResponse>

    @GET("/v2/lp/merchant/config/{state}")
    suspend fun getMerchantConfig(
        @Path("state") state: String, @QueryMap queryParams: Map<String, String>
    ): Response<MerchantConfigResponse>

    @POST("/v3/lp/user/transaction/code/{state}")
    suspend fun submitCode(
        @Path("state") state: String, @Body body: Map<String, String>
    ): Response<TransactionStatusResponse>

    companion object {
        // ApiLogInterceptor matches request paths against these by prefix and skips logging
        // successful responses on them. A newly added polling endpoint needs its path here to be
        // treated the same way.
        val statusPaths = arrayOf(
            "/v3/lp/user/transaction/status",
            "/v3/lp/user/transaction/silent-auth-status",
        )
    }
}
