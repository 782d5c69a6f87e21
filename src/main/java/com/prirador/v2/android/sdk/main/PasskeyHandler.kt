/*
 * Runs passkey registration or sign-in through Android Credential Manager and hands the resulting
 * response JSON to the verify use case. handleRequest parses the request, picks register or
 * signIn, and turns their ApiResult into a Kotlin Result: success goes on to verifyWebauthn, and
 * failure becomes an ApiResponseException. Credential Manager exceptions and unexpected credential
 * types are turned into error JSON that holds a numeric code string and a message prefixed with
 * the error type.
 */
package com.prirador.v2.android.sdk.main

import android.content.Context
import android.os.Build
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.usecase.FlowFactory
import com.prirador.v2.android.sdk.utils.ApiResult
import com.prirador.v2.android.sdk.utils.ApiResponseException
import com.prirador.v2.android.sdk.utils.PriradorLogger
import org.json.JSONObject

internal class PasskeyHandler(
    private val context: Context,
    private val useCase: FlowFactory
) {

    /**
     * Created on first access, so building the handler does not touch Credential Manager.
     */
    private val credentialManagerLazy = lazy {
        CredentialManager.create(context)
    }
    private val credentialManager by credentialManagerLazy

    suspend fun handleRequest(requestJson: String): Result<Pair<PriradorResponse, String?>> {

        val json = JSONObject(requestJson)
        // optBoolean defaults to false, so a request without isRegistration is treated as a
        // sign-in. A missing data key passes an empty string.
        val isRegistration: Boolean = json.optBoolean("isRegistration")

        val credentialResult: ApiResult<String> =
            if (!isRegistration) {
                signIn(json.optString("data"))
            } else {
                register(json.optString("data"))
            }

        return when (credentialResult) {
            is ApiResult.Success -> {
                // Success data is asserted non-null, and the verify result becomes the Result of
                // this call.
                val authData = credentialResult.data!!
                useCase.verifyUseCase.verifyWebauthn(authData);
            }

            is ApiResult.Failure -> {
                // optString returns an empty string, not null, when errorMessage is absent, so the
                // fallback text is used only when error itself is null. The status is fixed at 500
                // whatever errorCode the JSON holds.
                Result.failure(
                    ApiResponseException(
                        credentialResult.error?.optString("errorMessage") ?: "error: something went wrong with credential manager",
                        500,
                        credentialResult.error,
                    )
                )
            }
        }
    }


    internal  suspend fun register(requestJson: String): ApiResult<String> {
        // Below API 28 the call fails at once with an UNSUPPORTED_ANDROID_VERSION error. That type
        // has no dot, so it maps to code 500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val errorJson = buildErrorJson(
                errorType = "UNSUPPORTED_ANDROID_VERSION",
                message = "Passkeys are not supported on Android version ${Build.VERSION.SDK_INT}."
            )
            return ApiResult.Failure(errorJson)
        }
        val createRequest = CreatePublicKeyCredentialRequest(requestJson)
        try {
            val result = credentialManager.createCredential(context, createRequest)
            return wrapCredentialResult(result)
        } catch (e: CreateCredentialException) {
            PriradorLogger.instance.logQuietly("passkey registration error", e);
            val message = e.message ?: "Authorization attempt failed."
            return ApiResult.Failure(buildErrorJson(e.type, message))
        }
    }

    internal suspend fun signIn(getRequestJson: String): ApiResult<String> {
        val credentialManager = CredentialManager.create(context)
        val publicKeyOption = GetPublicKeyCredentialOption(requestJson = getRequestJson,)

        // Because a password option is offered as well, the user may pick a saved password.
        // wrapCredential then reports unexpected_result_type, since it accepts only
        // PublicKeyCredential.
        val request = GetCredentialRequest(listOf(GetPasswordOption(), publicKeyOption))
        try {
            val result = credentialManager.getCredential(context, request)
            return wrapCredential(result.credential)
        } catch (e: GetCredentialException) {
            PriradorLogger.instance.logQuietly("passkey sign-in error", e);
            val message = e.message ?: "Authorization attempt failed."
            return ApiResult.Failure(buildErrorJson(e.type, message))
        }
    }

    private fun wrapCredentialResult(result: Any): ApiResult<String> {
        return if (result is CreatePublicKeyCredentialResponse) {
            ApiResult.Success(result.registrationResponseJson)
        } else {
            ApiResult.Failure(buildErrorJson("unexpected_result_type", "Unexpected result type: ${result.javaClass.name}"))
        }
    }

    private fun wrapCredential(credential: Any): ApiResult<String> {
        return if (credential is PublicKeyCredential) {
            ApiResult.Success(credential.authenticationResponseJson)
        } else {
            ApiResult.Failure(buildErrorJson("unexpected_result_type", "Unexpected credential type: ${credential.javaClass.simpleName}"))
        }
    }

    private fun buildErrorJson(errorType: String, message: String): JSONObject {
        return JSONObject().apply {
            // Only the text after the last dot is used. For example, a type ending in
            // .TYPE_USER_CANCELED gives errorCode 9005 and an errorMessage of
            // TYPE_USER_CANCELED:<message>.
            val errorCode = mapErrorCode(errorType.substringAfterLast("."))
            try {
                // Any exception from put is ignored, which can leave the object without one or
                // both keys.
                put("errorCode", errorCode)
                put("errorMessage", errorType.substringAfterLast(".") + ":" + message)
            } catch (_: Exception) {}
        }
    }

    private fun mapErrorCode(errorType: String): String {
        // Unlisted types, including unexpected_result_type and UNSUPPORTED_ANDROID_VERSION, fall
        // back to 500.
        return when (errorType) {
            "TYPE_USER_CANCELED" -> "9005"
            "TYPE_NO_CREATE_OPTIONS" -> "9006"
            "TYPE_NO_CREDENTIAL" -> "9003"
            "TYPE_INTERRUPTED" -> "9002"
            "TYPE_NOT_ALLOWED_ERROR" -> "9007"
            "TYPE_CONSTRAINT_ERROR" -> "9009"
            "TYPE_TIMEOUT_ERROR" -> "9008"
            "TYPE_UNKNOWN" -> "9004"
            else -> "500"
        }
    }
}
