/*
 * Sends a verification map through NetworkRepository2.submitCode with the shared
 * LongClawManager.stateValue and turns the ApiResult into a PriradorResponse plus an optional uid.
 * resolveOneTapResult posts a map the caller builds and turns a failure into the value from
 * PriradorResponse.verifySuccess. verifyWebauthn builds its own map and returns a failure as a
 * Result.failure that carries an ApiResponseException. On success both call
 * loginUseCase.stopPolling, wrap the oneTap JSON in a ONETAP response with status 200 and read the
 * uid from authDetail.user.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.ApiResponseException
import org.json.JSONObject

internal class AuthUseCase(
    private val authRepository: NetworkRepository2,
    private val sessionProvider: FlowFactory,
) {
    /**
     * Server failures do not throw: they become an PriradorResponse from verifySuccess, and the
     * second element is then null.
     */
    suspend fun resolveOneTapResult(
        payload: Map<String, Any?>
    ): Pair<PriradorResponse, String?> {
        val result = authRepository.submitCode(
            state = LongClawManager.stateValue,
            map = payload
        )
        return when (result) {
            is ApiResult.Failure -> {
                val data = result.error
                val response =
                    data?.optJSONObject("response") ?: JSONObject()
                // org.json optInt returns 0 when statusCode is absent, so 500 is used only when
                // error itself is null.
                val code = data?.optInt("statusCode") ?: 500
                val verified = PriradorResponse.verifySuccess(
                    statusCode = code,
                    data = response,
                    authType = LongClawManager.authChannel
                )
                Pair(verified, null)
            }
            is ApiResult.Success -> {
                // Only the Success branch calls stopPolling, and it does so before the response is
                // built.
                sessionProvider.loginUseCase.stopPolling()
                val statusResponse = result.data
                val priradorResponse = PriradorResponse(
                    PriradorEventType.ONETAP,
                    statusResponse?.oneTap?.toJson(),
                    statusCode = 200
                )
                // A null at any link among data, authDetail and user gives a null uid. A null
                // oneTap passes null JSON to PriradorResponse.
                val uid = statusResponse?.authDetail?.user?.uid
                Pair(priradorResponse, uid)
            }
        }
    }

    suspend fun verifyWebauthn(
        webauthnData: String
    ): Result<Pair<PriradorResponse, String?>> {
        // The map holds exactly three keys: hasWhatsapp from the app info, the caller's
        // webauthnData, and channel fixed to DEVICE.
        val data = HashMap<String, Any?>()
        data["hasWhatsapp"] = LongClawManager.getDeviceInfoProvider().getAppInfo().getString("hasWhatsapp")
        data["webauthnData"] = webauthnData
        data["channel"] = "DEVICE"
        val result = authRepository.submitCode(
            state = LongClawManager.stateValue,
            map = data
        )
        return when (result){
            is ApiResult.Failure -> {
                // As above, a missing statusCode key gives 0, and 500 appears only when error is
                // null.
                val code = result.error?.optInt("statusCode") ?: 500
                val response =
                    result.error?.optJSONObject("response") ?: JSONObject()
                // verifySuccess is not called here. The raw code and response body travel in the
                // exception, so an error of {statusCode: 401, response: {...}} becomes an
                // ApiResponseException with code 401 and that body.
                return Result.failure(
                    ApiResponseException(
                        "error: failed to verify webauthn data with server",
                        code,
                        response
                    )
                )
            }
            is ApiResult.Success -> {
                sessionProvider.loginUseCase.stopPolling()
                val statusResponse = result.data
                val priradorResponse = PriradorResponse(
                    PriradorEventType.ONETAP,
                    statusResponse?.oneTap?.toJson(),
                    statusCode = 200
                )
                val uid = statusResponse?.authDetail?.user?.uid
                Result.success(Pair(priradorResponse, uid))
            }
        }
    }
}
