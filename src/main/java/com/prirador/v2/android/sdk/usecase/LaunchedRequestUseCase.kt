/*
 * Sends a submitOtp request in the background and hands back the outcome through a callback rather
 * than a return value. requestAsync launches on PriradorServiceImpl's scope and sends the caller's
 * map together with LongClawManager.stateValue. On failure it passes on the result of
 * verifySuccess, and on success a ONETAP response with status 200. Only the success path calls
 * loginUseCase.stopPolling, and unlike AuthUseCase it reads no uid.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class LaunchedRequestUseCase(
    private val authRepository: NetworkRepository2,
    private val sessionProvider: FlowFactory,
) {

    /**
     * Returns at once. The callback runs later, inside a coroutine launched on
     * PriradorServiceImpl's scope, on whatever dispatcher that scope uses.
     */
    fun requestAsync(
        requestPayload: MutableMap<String, Any?>,
        callback: (PriradorResponse) -> Unit
    ) {
        // requestAsync returns before the request is sent, so requestPayload is read later, inside
        // the coroutine.
        PriradorServiceImpl.getScope().launch {
            // Sends with submitOtp, where AuthUseCase uses submitCode.
            val result = authRepository.submitOtp(
                state = LongClawManager.stateValue,
                map = requestPayload
            )
            when (result) {
                is ApiResult.Failure -> {
                    val data = result.error
                    val response =
                        data?.optJSONObject("response") ?: JSONObject()
                    // A missing statusCode key gives 0 from optInt; 500 applies only when error is
                    // null.
                    val code = data?.optInt("statusCode") ?: 500
                    val verified = PriradorResponse.verifySuccess(
                        statusCode = code,
                        data = response,
                        authType = LongClawManager.authChannel
                    )
                    // Each branch calls the callback exactly once per launch.
                    callback(verified)
                }
                is ApiResult.Success -> {
                    // stopPolling runs before the callback, so it has already been called when the
                    // caller receives a success.
                    sessionProvider.loginUseCase.stopPolling()
                    val statusResponse = result.data
                    val priradorResponse = PriradorResponse(
                        PriradorEventType.ONETAP,
                        statusResponse?.oneTap?.toJson(),
                        statusCode = 200
                    )
                    callback(priradorResponse)
                }
            }
        }
    }
}
