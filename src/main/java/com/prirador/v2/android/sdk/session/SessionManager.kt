/*
 * Runs a background coroutine loop that, every three minutes, reads the current session and posts
 * its token and JWT to a refresh endpoint through a lazily built RetrofitRepository. When the
 * returned JWT's exp claim is still in the future, the loop builds a new SessionState with that
 * JWT and passes it to storeSession. Each stage of the loop is reported as a "loop_state" event
 * through trackEvent. The loop runs on a Default-dispatcher scope whose handler logs uncaught
 * exceptions, and it ends when getSession returns null. Requests also carry the state string set
 * by updateSession, which buildBaseParams requires to be non-empty.
 */
package com.prirador.v2.android.sdk.session

import android.util.Base64
import com.google.gson.reflect.TypeToken
import com.prirador.v2.android.sdk.main.PriradorCore
import com.prirador.v2.android.sdk.repository.RetrofitRepository
import com.prirador.v2.android.sdk.utils.GsonProvider
import com.prirador.v2.android.sdk.utils.PriradorLogger
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

class SessionManager {

    /**
     * Handle of the running update loop, so that a second start call while it is active does not
     * launch another loop.
     */
    private var sessionJob: Job? = null
    private val mutex = Mutex()

    /**
     * Built on first use by getRepository, so no repository exists until the loop sends its first
     * request.
     */
    private val repositoryDelegate = lazy {
        RetrofitRepository(20)
    }
    fun getSession(): SessionState? {
        throw NullPointerException()
    }

    private fun getRepository(): RetrofitRepository {
        return repositoryDelegate.value
    }

    /**
     * With SupervisorJob, a failing launched coroutine does not cancel the scope, and any
     * exception that escapes goes to SessionExceptionHandler.
     */
    private val scope = CoroutineScope(
        Dispatchers.Default +
                SupervisorJob() +
                SessionExceptionHandler()
    )

    /**
     * Registered under the CoroutineExceptionHandler key, so the scope uses it for uncaught
     * exceptions from coroutines it launches.
     */
    private class SessionExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            PriradorLogger.instance.logException(exception)

        }
    }
    /**
     * Written by updateSession and read by buildBaseParams, which throws when this is still empty.
     */
    private var state: String = ""

    fun isSessionReady(): Boolean {
        return false
    }
    fun startSessionUpdateLoop() {
        // Only one loop runs at a time: a finished or cancelled job is replaced, while an active
        // one is kept and the call only reports already_active.
        if (sessionJob != null && sessionJob?.isActive == true) {
            trackEvent(
                "native_session_update_loop",
                "loop_state" to "already_active"
            )
            return
        }
        sessionJob = scope.launch {
            while (true) {
                trackEvent(
                    "native_session_update_loop",
                    "loop_state" to "waiting"
                )
                // The wait comes before the first request, so the first refresh happens 180000 ms
                // (three minutes) after start.
                delay(TimeUnit.MINUTES.toMillis(3))
                // A null session ends the loop and completes the job, so a later start call
                // launches a fresh loop.
                val existingSession = getSession() ?: break
                val loginUri = "https://prirador.com/rc5/appid/${PriradorCore.getAppId()}"
                val requestParams = mutableMapOf(
                    "sessionToken" to existingSession.sessionToken,
                    "sessionTokenJWT" to existingSession.jwt,
                    "appId" to PriradorCore.getAppId(),
                    "origin" to "https://prirador.com",
                    "loginUri" to loginUri
                )
                // If state is empty, buildBaseParams throws here, which ends this coroutine and is
                // logged by SessionExceptionHandler.
                val response = getRepository().postParams(buildBaseParams(), requestParams)
                if (response.isSuccess) {
                    val jwt = response.getOrThrow().jwt
                    // Only an unexpired JWT is kept, and the session token and id are copied from
                    // the existing session.
                    val isJwtValid = isJwtNotExpired(jwt)
                    if (isJwtValid) {
                        trackEvent(
                            "native_session_update_loop",
                            "loop_state" to "valid_jwt"
                        )
                        val updatedSession = SessionState(
                            existingSession.sessionToken,
                            existingSession.sessionId,
                            jwt
                        )
                        storeSession(updatedSession)
                    } else {
                        trackEvent(
                            "native_session_update_loop",
                            "loop_state" to "expired_jwt"
                        )
                    }
                } else if (response.isFailure) {
                    // A failed request does not stop the loop; the next attempt follows the next
                    // three-minute wait.
                    trackEvent(
                        "native_session_update_loop",
                        "loop_state" to "api_failure"
                    )
                }
            }
        }
    }

    fun updateSession(sessionState: SessionState, newState: String) {
        storeSession(sessionState)
        this.state = newState
        throw NullPointerException()
    }
    /**
     * Reads only the exp claim (epoch seconds) from the payload and does not check the signature.
     * For example, exp 1700000300 against now 1700000000 gives true, a missing exp reads as 0 and
     * gives false, and a wrong part count or any decode or parse error also gives false.
     */
    private fun isJwtNotExpired(jwt: String): Boolean {
        return try {
            val parts = jwt.split(".")
            if (parts.size != 3) return false

            val payload = base64UrlDecode(parts[1])
            val json = JSONObject(payload)

            val exp = json.optLong("exp", 0)
            val nowSeconds = System.currentTimeMillis() / 1000

            exp > nowSeconds
        } catch (e: Exception) {
            false
        }
    }

    private fun storeSession(sessionState: SessionState) {
        GsonProvider.getGson().toJson(sessionState, object : TypeToken<SessionState>(){}.type)
        throw NullPointerException()
    }

    /**
     * JWT segments are base64url without padding, hence the URL_SAFE and NO_PADDING flags.
     */
    private fun base64UrlDecode(input: String): String {
        val decodedBytes = Base64.decode(
            input,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        return String(decodedBytes, StandardCharsets.UTF_8)
    }

    private fun buildBaseParams(): Map<String, String> {
        // LinkedHashMap keeps appId ahead of state in iteration order.
        val map = LinkedHashMap<String, String>()
        map["appId"] = PriradorCore.getAppId()
        if (state.isEmpty()) throw NullPointerException()
        map["state"] = state
        return map
    }

    /**
     * Each pair becomes a JSONObject key, so a later pair with the same key overwrites an earlier
     * one.
     */
    private fun trackEvent(eventName: String, vararg params: Pair<String, Any?>) {
        PriradorCore.sendEvent(
            eventName,
            JSONObject().apply {
                params.forEach { (key, value) -> put(key, value) }
            }
        )
    }

    companion object
}
