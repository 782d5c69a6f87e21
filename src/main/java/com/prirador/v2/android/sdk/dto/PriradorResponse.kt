/*
 * Builds the PriradorResponse values the SDK hands to its callback, each pairing an event type
 * with a JSON body and a status code. The Factory companion holds one builder per outcome:
 * initiate errors and success, verify results, auto-flow actions, termination and SDK readiness.
 * Builders that include tsId read PriradorCore.getSessionId() when called, so the value reflects
 * the session current at that moment. invalidRequest draws on AuthRequestData's validation helpers
 * to explain which input was rejected.
 */
package com.prirador.v2.android.sdk.dto

import com.prirador.v2.android.sdk.main.PriradorCore
import com.prirador.v2.android.sdk.utils.ResponseUtils
import org.json.JSONObject

/// Response Data structure to be sent over the callback
data class PriradorResponse(
    val responseType: PriradorEventType,
    val response: JSONObject?,
    val statusCode: Int?,
) {
    /// Companion object is used to make static methods for the primary structure
    companion object Factory {
        /// Built on each call, so it carries the current session id
        private val FAILED_RESPONSE get() = PriradorResponse(
            PriradorEventType.FAILED,
            JSONObject().apply {
                put("errorCode", "5003")
                put("errorMessage", "Failed to initialize the SDK")
                put("tsId", PriradorCore.getSessionId())
            }, 5003
        )

        fun twoFactorUnsupported(): PriradorResponse {
            val jsonObject = ResponseUtils.instance.buildErrorJson(
                "4001",
                "PriraDor headless SDK doesn't support 2FA as of now."
            )
            // The body comes from ResponseUtils.buildErrorJson with code "4001" and is reported as
            // an INITIATE event with status 4001.
            return PriradorResponse(PriradorEventType.INITIATE, jsonObject, 4001)
        }

        fun inactiveChannel(channelType: String): PriradorResponse {
            val jsonData = JSONObject()
            // errorCode is put as a JSON number here, while most other builders use strings.
            jsonData.put("errorCode", 4003)
            jsonData.put("errorMessage", "The request channel is incorrect, see details.")
            // details.channelType carries a message naming the inactive channel, for example "OTP
            // channel is not active. Please enable it from the PRIRADOR Dashboard".
            jsonData.put("details", JSONObject().apply {
                put(
                    "channelType",
                    "$channelType channel is not active. " + "Please enable it from the PRIRADOR Dashboard"
                )
            })
            return PriradorResponse(PriradorEventType.INITIATE, jsonData, 4003)
        }

        /**
         * This function is used to create the response for invalid request
         */
        fun invalidRequest(
            authRequest: AuthRequestData?,
            details: JSONObject? = null,
            errorCode: String = "4000"
        ): PriradorResponse {
            val jsonData = ResponseUtils.instance.buildErrorJson(
                errorCode,
                "The request values are incorrect, see details."
            )
            if (authRequest == null) {
                // Without a request, the caller's details object is used as given. org.json
                // removes the key when details is null.
                jsonData.put("details", details)
            } else {
                // With a request, the details argument is not used. Details are rebuilt from
                // validation and hold a phone message, an email message, both, or neither.
                val detailsJson = JSONObject()
                // The phone check runs only when isReadyForChannel is true, and the email check
                // runs only once an email has been set.
                if (authRequest.isReadyForChannel() && !authRequest.isValidPhone()) {
                    detailsJson.put("phone", "Please enter a valid phone number")
                }
                if (authRequest.hasEmail() && !authRequest.isValidEmail()) {
                    detailsJson.put("email", "Please enter a valid email address")
                }
                jsonData.put("details", detailsJson)
            }
            return PriradorResponse(PriradorEventType.INITIATE, jsonData, 4000)
        }

        /// This function is used to create the response for initiate success
        fun initiateSuccess(
            requestId: String,
            channelType: String,
            authType: String,
            deliveryChannel: String?,
            otpLength: Int
        ): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("requestId", requestId)
            jsonData.put("channel", channelType)
            jsonData.put("authType", authType)
            if (!deliveryChannel.isNullOrBlank()) {
                jsonData.put("deliveryChannel", deliveryChannel)
            }
            // otpLength is included only for OTP or OTP_LINK channels with a known length. A
            // length of 6 on OTP is sent, while -1, or any other channel, leaves it out.
            if (otpLength != -1 && (channelType == "OTP" || channelType == "OTP_LINK")) {
                jsonData.put("otpLength", otpLength)
            }
            return PriradorResponse(PriradorEventType.INITIATE, jsonData, 200)
        }

        /// This function is used to create the response for unauthorized request
        fun unauthorized(
            errorCode: String = "401",
            errorMessage: String = "UnAuthorized request! Please check your appId."
        ): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("errorMessage", errorMessage)
            jsonData.put("errorCode", errorCode)
            // The status is always 401, whatever errorCode is passed.
            return PriradorResponse(PriradorEventType.INITIATE, jsonData, 401)
        }

        fun verifySuccess(statusCode: Int?, data: JSONObject, authType: String): PriradorResponse {
            // Adds authType to the caller's JSONObject in place, so the caller's object is changed
            // too.
            data.put("authType", authType)
            return PriradorResponse(PriradorEventType.VERIFY, data, statusCode)
        }

        fun failed(): PriradorResponse {
            return FAILED_RESPONSE
        }

        /// A channel this SDK can't start: FAILED, 5003, with a message naming the channel
        fun buildFailed(channelType: String): PriradorResponse {
            val jsonData = ResponseUtils.instance.buildErrorJson("5003", "$channelType channel is not supported by the headless SDK")
            // tsId is added after buildErrorJson, so it is read when this builder runs.
            jsonData.put("tsId", PriradorCore.getSessionId())
            return PriradorResponse(PriradorEventType.FAILED, jsonData, 5003)
        }

        fun sdkReady(): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("success", true)
            // tsId is read at call time.
            jsonData.put("tsId", PriradorCore.getSessionId())
            return PriradorResponse(PriradorEventType.SDK_READY, jsonData, 200)
        }

        fun transactionTimeout(): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("errorCode", "9106")
            jsonData.put("errorMessage", "Transaction timeout")
            // Reported as a VERIFY event, with the error code reused as the status code.
            return PriradorResponse(PriradorEventType.VERIFY, jsonData, 9106)
        }

        fun dialogShown(): PriradorResponse {
            val jsonData = JSONObject()
            // The two auto-flow action builders differ only in actionType and description, and
            // both report status 200.
            jsonData.put("actionType", "21001")
            jsonData.put("actionDescription", "Dialog shown to user.")
            return PriradorResponse(
                PriradorEventType.AUTO_FLOW_ACTION, jsonData, 200
            )
        }

        fun userSelectedIdentity(): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("actionType", "21000")
            jsonData.put("actionDescription", "User selected the identity.")
            return PriradorResponse(
                PriradorEventType.AUTO_FLOW_ACTION, jsonData, 200
            )
        }

        fun networkFailure(): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("errorCode", "12002")
            jsonData.put("errorMessage", "Network failure")
            // Network failure and user cancellation both use AUTO_FLOW_ACTION with status 400 and
            // are told apart only by errorCode.
            return PriradorResponse(PriradorEventType.AUTO_FLOW_ACTION, jsonData, 400)
        }

        fun authTerminated(statusCode: Int, errorCode: String, errorMessage: String): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("errorCode", errorCode)
            jsonData.put("errorMessage", errorMessage)
            // All three values come from the caller, so the status code and errorCode need not
            // agree.
            return PriradorResponse(PriradorEventType.AUTH_TERMINATED, jsonData, statusCode)
        }

        fun userCancelled(): PriradorResponse {
            val jsonData = JSONObject()
            jsonData.put("errorCode", "12001")
            jsonData.put("errorMessage", "User cancelled the verification")
            return PriradorResponse(PriradorEventType.AUTO_FLOW_ACTION, jsonData, 400)
        }
    }
}
