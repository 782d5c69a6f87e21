/*
 * Polls transaction status on a fixed interval until a timeout or a stop, and turns each
 * successful reply into events on a state flow. startPolling runs the loop and calls handleStatus
 * after each delay. handleStatus queries the repository and chooses a fallback, delivery, one-tap
 * or error response. It is given a callback that clears pollingActive, which ends the loop.
 * uidFlow carries the user id on success, and stopPolling clears the same flag from outside.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.model.TimerSettings
import com.prirador.v2.android.sdk.network.model.TransactionStatusResponse
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.utils.ResponseUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

internal class TransactionPoller(
    private val repository: NetworkRepository2
) {

    /**
     * Reset to null on every start and stop, so collectors see null between polling sessions.
     */
    private val _statusFlow = MutableStateFlow<PriradorResponse?>(null)
    val statusFlow: StateFlow<PriradorResponse?> = _statusFlow.asStateFlow()

    /**
     * Starts as an empty string rather than null.
     */
    private val _uidFlow = MutableStateFlow<String?>("")
    val uidFlow: StateFlow<String?> = _uidFlow.asStateFlow()
    /**
     * Shared by the loop condition, the onStop callback and stopPolling.
     */
    private var pollingActive = true

    private suspend fun handleStatus(onStop: () -> Unit) {
        // Skips the request when stopPolling ran while the loop was waiting in its delay.
        if (!pollingActive) return

        when (val response =
            repository.getTransactionStatus(LongClawManager.stateValue)) {
            is ApiResult.Success -> {
                val status = response.data?.authDetail?.status
                when (status) {
                    "PENDING" -> {
                        // On the first PENDING with mode "NA", this only records the server's mode
                        // and returns, so no fallback or delivery event is published that round.
                        if (LongClawManager.getCommunicationMode() == "NA") {
                            LongClawManager.setCommunicationMode(response.data.authDetail.communicationMode ?: "NA")
                            return
                        }
                        // A later mode that differs from the stored one is published as a
                        // fallback. The delivery check below can overwrite that value in the same
                        // pass.
                        if (LongClawManager.getCommunicationMode() != response.data.authDetail.communicationMode) {
                            LongClawManager.setCommunicationMode(response.data.authDetail.communicationMode ?: "")
                            val result = buildFallbackResult(response.data)
                            _statusFlow.value = result
                        }
                        // OTP delivery stops polling, but the delivery event below is still
                        // published during this pass.
                        if (response.data.authDetail.channel == "OTP" && response.data.authDetail.communicationDelivered) {
                            onStop()
                        }
                        if (response.data.authDetail.communicationDelivered && response.data.authDetail.communicationMode != null && response.data.authDetail.channel != null) {
                            _statusFlow.value = PriradorResponse(
                                PriradorEventType.DELIVERY_STATUS,
                                JSONObject().apply {
                                    put("deliveryChannel", response.data.authDetail.communicationMode)
                                    put("communicationDelivered", true)
                                    put("authType", response.data.authDetail.channel)
                                },
                                200
                            )
                        }
                    }
                    "SUCCESS" -> {
                        // Polling is stopped before the uid and the one-tap payload are published.
                        onStop()
                        _uidFlow.value = response.data.authDetail.user.uid
                        _statusFlow.value = PriradorResponse(
                            PriradorEventType.ONETAP,
                            response.data.oneTap?.toJson(),
                            200
                        )
                    }
                    "FAILED" -> {
                        // Only TRUE_CALLER failures stop polling and publish a 400 VERIFY error.
                        // Other failures clear statusFlow and polling continues.
                        if (response.data.authDetail.communicationMode == "TRUE_CALLER") {
                            PriradorLogger.instance.debug("polling stopped and error message send in case of truecaller")
                            onStop()
                            val errorMsg = ResponseUtils.instance.buildErrorJson("400", response.data.authDetail.errorDetails ?: "Something Went Wrong")
                            errorMsg.put("authType", LongClawManager.authChannel)
                            _statusFlow.value = PriradorResponse(
                                PriradorEventType.VERIFY,
                                errorMsg,
                                400
                            )
                        } else {
                            _statusFlow.value = null
                        }
                    }
                }
            }
            is ApiResult.Failure -> {
                // Silent retry
            }
        }
    }

    /**
     * channel and authType both carry LongClawManager.authChannel.
     */
    private fun buildFallbackResult(response: TransactionStatusResponse): PriradorResponse {
        return PriradorResponse(
            responseType = PriradorEventType.FALLBACK_TRIGGERED,
            response = JSONObject().apply {
                put("requestId", response.authDetail.token)
                put("deliveryChannel", response.authDetail.communicationMode)
                put("channel", LongClawManager.authChannel)
                put("authType", LongClawManager.authChannel)
            },
            statusCode = 200
        )
    }

    /**
     * With the defaults of 60000 and 3000, elapsed is checked at 0, 3000, ... 60000. That gives 21
     * polls, each after a delay, for about 63 seconds in the worst case.
     */
    suspend fun startPolling(settings: TimerSettings?) {
        pollingActive = true
        _statusFlow.value = null
        var elapsed = 0L
        // Each value falls back to its default on its own when settings is null or the field is
        // null.
        val timeout = settings?.timeout ?: 60000L
        val interval = settings?.interval ?: 3000L
        
        while (elapsed <= timeout && pollingActive) {
            delay(interval)
            handleStatus(onStop = { pollingActive = false })
            elapsed += interval
        }
    }

    /**
     * The running loop ends at its next condition check, or after its current request if one is
     * already in flight.
     */
    fun stopPolling() {
        pollingActive = false
        _statusFlow.value = null
    }
}
