/*
 * Runs one silent-authentication attempt by starting a cellular request and a status-polling loop
 * side by side, then returning a single SNAUseCaseResponse from whichever decides the outcome.
 * runSilentAuth launches both jobs, reports the cellular result through
 * NetworkRepository.submitData, and uses select to pick a winner. pollUntilSettled and
 * processStatus both query getSilentAuthStatus and map SUCCESS and FAILED into session data plus
 * PriradorResponse events. On FAILED they write authChannel and communication mode into
 * LongClawManager, then build responses that read authChannel back. The attempt number passes from
 * runSilentAuth to the response builders through the retryCount field.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.model.TimerSettings
import com.prirador.v2.android.sdk.repository.NetworkRepository
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.PriradorLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select
import org.json.JSONObject

/**
 * Races a cellular silent-auth request against status polling and turns whichever settles first
 * into one SNAUseCaseResponse.
 */
internal class SilentAuthPoller(
    private val repository: NetworkRepository2
) {

    companion object {
        /**
         * Builds a new timeout description on each call; processStatus sends it to the status
         * endpoint as lapseMeta when polling ran out without a settled status.
         */
        private fun createTimeoutJson() = JSONObject().apply {
            put("cause", "sdk_polling_timeout")
            put("brief", "Transaction could not be polled anymore.")
        }
    }

    /**
     * Holds the attempt passed to the latest runSilentAuth call and is read when initiateSuccess
     * responses are built. It stays -1 until the first call, and a later call on the same instance
     * replaces it.
     */
    private var retryCount = -1

    /**
     * Returns the response chosen by the select below. coroutineScope ties both jobs to this call,
     * so it does not return until the losing job has finished or been cancelled.
     */
    suspend fun runSilentAuth(
        intentUrl: String,
        settings: TimerSettings,
        attempt: Int
    ) = coroutineScope {
        // Stored before either job starts so the FAILED branches in pollUntilSettled and
        // processStatus see this attempt's value.
        retryCount = attempt
        val snaJob = async {
            PriradorLogger.instance.debug("sna api is in progress")
            // The cellular result is reported under the same event name whether it carries an
            // error or data, then returned so the select can inspect it.
            val result = repository.requestCellular(intentUrl)
            if (result.error != null) {
                // The error is rebuilt as a new JSONObject from its string form before it is
                // submitted.
                val err = JSONObject(result.error.toString())
                NetworkRepository.submitData("native_sna_callback_result", err, null, null)
            } else {
                NetworkRepository.submitData("native_sna_callback_result",
                    JSONObject().apply {
                        put("response", result.data ?: "no data in sna")
                    }, null, null)
            }
            result
        }
        val pollingJob = async {
            PriradorLogger.instance.debug("polling sna status is in progress")
            pollUntilSettled(settings)
        }

        select<SNAUseCaseResponse> {
            // Polling finished first, so the cellular request is cancelled. A null poll result
            // means the time budget ran out, which is reported through processStatus with the
            // timeout JSON.
            pollingJob.onAwait {
                snaJob.cancel()
                pollingJob.await() ?: processStatus(createTimeoutJson())
            }
            // Cellular request finished first. An error ends the attempt at once by stopping
            // polling and sending that error as lapseMeta. Without an error the outcome still
            // comes from the status poll, so this waits up to the full polling timeout for it.
            snaJob.onAwait {
                if (it.error != null) {
                    pollingJob.cancel()
                    processStatus(it.error)
                } else {
                    pollingJob.await() ?: processStatus(createTimeoutJson())
                }
            }
        }
    }

    /**
     * Asks for the silent-auth status until it reads SUCCESS or FAILED and returns the mapped
     * response, or returns null once the counted delay passes the timeout. Failed requests, a
     * missing status, PENDING and any other status all fall through to the next delay.
     */
    private suspend fun pollUntilSettled(settings: TimerSettings): SNAUseCaseResponse? {
        // The defaults of 7000 ms and 200 ms apply only when the settings leave these values null.
        val timeout = settings.timeout ?: 7000L
        val interval = settings.interval ?: 200L
        var elapsed = 0L

        // Only delays are counted, not request time. With 7000 and 200, elapsed is checked at 0,
        // 200, ..., 7000, giving 36 status requests and 7200 ms of delay before null is returned.
        // A negative timeout skips the loop and returns null at once.
        while (elapsed <= timeout) {
            // An empty map is sent here, whereas processStatus attaches lapseMeta.
            val result = repository.getSilentAuthStatus(
                mapOf(),
                LongClawManager.stateValue
            )

            if (result is ApiResult.Success) {
                when (result.data?.authDetail?.status) {
                    "SUCCESS" -> {
                        // A oneTap payload becomes an ONETAP event with code 200. Without it, the
                        // SUCCESS status still yields a 400 verifySuccess that carries the
                        // silent-auth failure message.
                        val success = result.data.oneTap?.let {
                            PriradorResponse(
                                PriradorEventType.ONETAP,
                                it.toJson(),
                                200
                            )
                        } ?: PriradorResponse.verifySuccess(
                            statusCode = 400,
                            data = JSONObject().apply {
                                put("errorCode", "400")
                                put("errorMessage", "Silent Authentication failed.")
                            },
                            authType = "SILENT_AUTH"
                        )
                        // Missing quantumLeap fields become empty strings, and no timer settings
                        // are passed on success.
                        val sessionInfo = SessionInfo(
                            token = result.data.quantumLeap?.channelAuthToken ?: "",
                            asId = result.data.quantumLeap?.asId ?: "",
                            uid = result.data.quantumLeap?.uid ?: "",
                            timerSettings = null
                        )
                        return SNAUseCaseResponse(
                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                            priradorResponse = arrayOf(success)
                        )
                    }

                    "FAILED" -> {
                        // These are written before initiateSuccess below, which reads authChannel
                        // back.
                        LongClawManager.authChannel = result.data.quantumLeap?.channel ?: ""
                        LongClawManager.setCommunicationMode(result.data.quantumLeap?.communicationMode ?: "")
                        val quantumLeap = result.data.quantumLeap
                        // Timer settings are passed on only when quantumLeap says polling is
                        // required; otherwise the session carries null.
                        var timerSettings: TimerSettings? = null
                        if (quantumLeap != null) {
                            if (quantumLeap.pollingRequired) timerSettings = quantumLeap.timerSettings
                        }
                        val failure = PriradorResponse.verifySuccess(
                            statusCode = 400,
                            data = JSONObject().apply {
                                put("errorCode", "400")
                                put(
                                    "errorMessage",
                                    "Silent Authentication failed."
                                )
                            },
                            authType = "SILENT_AUTH"
                        )
                        // When quantumLeap is present, the second event is initiateSuccess, built
                        // with the channel stored just above. Without it, an authTerminated event
                        // with error code 7161 takes its place.
                        val initiate = quantumLeap?.let {
                            PriradorResponse.initiateSuccess(
                                it.channelAuthToken,
                                LongClawManager.authChannel,
                                LongClawManager.authChannel,
                                it.communicationMode,
                                retryCount
                            )
                        }
                            ?: PriradorResponse.authTerminated(
                                400,
                                "7161",
                                "Silent Authentication failed."
                            )
                        val sessionInfo = SessionInfo(
                            token = result.data.quantumLeap?.channelAuthToken ?: "",
                            asId = result.data.quantumLeap?.asId ?: "",
                            uid = result.data.quantumLeap?.uid ?: "",
                            timerSettings = timerSettings
                        )
                        // A FAILED status always yields two events in this order: the failure
                        // first, then the initiate or terminated event.
                        return SNAUseCaseResponse(
                            tokenAsIdUIdAndTimerSettings = sessionInfo,
                            priradorResponse = arrayOf(failure, initiate)
                        )
                    }

                    // still pending: keep polling
                    "PENDING" -> {}
                }
            }

            // This runs after every check that does not return, including the first, so each
            // request is followed by one interval of waiting.
            delay(interval)
            elapsed += interval
        }

        return null
    }

    /**
     * Makes one final status request that carries the given JSON as lapseMeta, then maps the
     * answer with the same SUCCESS and FAILED rules as pollUntilSettled. Any other status, a
     * missing status, or a failed request yields a single transactionTimeout event with no session
     * info.
     */
    private suspend fun processStatus(json: JSONObject): SNAUseCaseResponse {
        val result = repository.getSilentAuthStatus(
            mutableMapOf("lapseMeta" to json.toString()),
            LongClawManager.stateValue
        )

        return when (result) {
            is ApiResult.Success -> when (result.data?.authDetail?.status) {
                "SUCCESS" -> {
                    SNAUseCaseResponse(
                        tokenAsIdUIdAndTimerSettings = SessionInfo(
                            token = result.data.quantumLeap?.channelAuthToken ?: "",
                            asId = result.data.quantumLeap?.asId ?: "",
                            uid = result.data.quantumLeap?.uid ?: "",
                            timerSettings = null
                        ),
                        priradorResponse = arrayOf(
                            result.data.oneTap?.let {
                                PriradorResponse(
                                    PriradorEventType.ONETAP,
                                    it.toJson(),
                                    200
                                )
                            }
                                ?: PriradorResponse.verifySuccess(
                                    statusCode = 400,
                                    data = JSONObject().apply {
                                        put("errorCode", "400")
                                        put(
                                            "errorMessage",
                                            "Silent Authentication failed."
                                        )
                                    },
                                    authType = "SILENT_AUTH"
                                )
                        )
                    )
                }

                "FAILED" -> {

                    // Written before the response below is built, because its initiateSuccess
                    // reads authChannel back from LongClawManager.
                    LongClawManager.authChannel = result.data.quantumLeap?.channel ?: ""
                    LongClawManager.setCommunicationMode(result.data.quantumLeap?.communicationMode ?: "")

                    val quantumLeap = result.data.quantumLeap

                    // Same rule as in pollUntilSettled: timer settings are kept only when polling
                    // is required.
                    val timerSettings =
                        quantumLeap?.takeIf { it.pollingRequired }?.timerSettings

                    SNAUseCaseResponse(
                        tokenAsIdUIdAndTimerSettings = SessionInfo(
                            token = result.data.quantumLeap?.channelAuthToken ?: "",
                            asId = result.data.quantumLeap?.asId ?: "",
                            uid = result.data.quantumLeap?.uid ?: "",
                            timerSettings = timerSettings
                        ),
                        priradorResponse = arrayOf(
                            PriradorResponse.verifySuccess(
                                statusCode = 400, data = JSONObject().apply {
                                    put("errorCode", "400")
                                    put(
                                        "errorMessage",
                                        "Silent Authentication failed."
                                    )
                                }, authType = "SILENT_AUTH"
                            ), quantumLeap?.let {
                                PriradorResponse.initiateSuccess(
                                    requestId = it.channelAuthToken,
                                    channelType = LongClawManager.authChannel,
                                    authType = LongClawManager.authChannel,
                                    deliveryChannel = it.communicationMode,
                                    otpLength = retryCount
                                )
                            } ?: PriradorResponse.authTerminated(
                                statusCode = 400,
                                errorCode = "7161",
                                errorMessage = "Silent Authentication failed."
                            )
                        )
                    )
                }

                else -> SNAUseCaseResponse(
                    tokenAsIdUIdAndTimerSettings = null,
                    priradorResponse = arrayOf(
                        PriradorResponse.transactionTimeout()
                    )
                )
            }

            is ApiResult.Failure -> SNAUseCaseResponse(
                tokenAsIdUIdAndTimerSettings = null, priradorResponse = arrayOf(
                    PriradorResponse.transactionTimeout()
                )
            )
        }
    }

}
