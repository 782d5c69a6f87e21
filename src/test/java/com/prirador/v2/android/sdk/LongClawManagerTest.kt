package com.prirador.v2.android.sdk

import android.content.Intent
import android.net.Uri
import com.prirador.v2.android.sdk.dto.AuthProvider
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.SessionInfo
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.resultCallbackSuspend
import com.prirador.v2.android.sdk.network.api.RequestCancelledException
import com.prirador.v2.android.sdk.repository.NetworkRepository
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import standin.AuthServiceStandIn

@RunWith(RobolectricTestRunner::class)
class LongClawManagerTest {

    /**
     * Number and country code go in apart; the service gets them joined as digits, so +91 and
     * 9876543210 arrive as 919876543210, and otp length "6" comes back as the integer 6 in the
     * INITIATE response.
     */
    private val phone = AuthRequestData().apply { setPhone("9876543210", "+91"); setOtpLength("6") }

    /**
     * Without this, the bridge, uid and state left by one test would be seen by the next; the last
     * test shows shutdown leaves the bridge null.
     */
    @After
    fun shutdown() = LongClawManager.shutdown()

    private fun codeCalls(service: AuthServiceStandIn) = service.requests().count { it.path.startsWith("/v3/lp/user/transaction/code/") }

    @Test
    fun initLoadsStateAndConfigAndSendsAQueuedCodeOnceReady() {
        val host = LoginHost()
        // While the service can't be reached, init stays NOT_READY and a redirect code waits.
        host.init()
        assertFalse(LongClawManager.isReady())
        LoginHost.standIn(host).use { service ->
            val code = service.issueRedirectCode("asha@example.com")
            runBlocking { LongClawManager.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${LongClawManager.redirectUrl}?code=$code"))) }
            assertEquals(0, codeCalls(service))
            host.init()
            assertTrue(LongClawManager.isReady())
            assertEquals("OTP", LongClawManager.mobileInput)
            assertEquals("MAGICLINK", LongClawManager.emailInput)
            // For app id LOGINAPP1 the expected redirect URL puts the lowercased id in the scheme,
            // prirador.loginapp1.
            assertEquals("prirador.loginapp1://prirador", LongClawManager.redirectUrl)
            assertTrue(service.requests().any { it.path.startsWith("/v2/lp/merchant/config/" + LongClawManager.stateValue) })
            assertEquals(service.uidOf("asha@example.com"), host.await(PriradorEventType.ONETAP).response!!.getJSONObject("data").getString("userId"))
            assertEquals(1, codeCalls(service))
            // A blank app id is refused before anything changes.
            val bridge = LongClawManager.bridge
            runBlocking { LongClawManager.init(" ", host.activity, null, host) }
            assertTrue(bridge === LongClawManager.bridge)
        }
    }

    @Test
    fun phoneOtpIsSentWithDeviceDataAndVerified() {
        val host = LoginHost()
        LoginHost.standIn(host).use { service ->
            host.init()
            host.start(phone)
            val initiate = host.await(PriradorEventType.INITIATE)
            assertEquals(200, initiate.statusCode)
            assertEquals("OTP", initiate.response!!.getString("channel"))
            assertEquals(6, initiate.response!!.getInt("otpLength"))
            // The data field of the intent body is itself a JSON string, so it is parsed again to
            // find appInfo.
            val body = JSONObject(service.requests().last { it.path.startsWith("/v3/lp/user/transaction/intent/") }.body)
            assertEquals("919876543210", body.getString("mobile"))
            assertEquals(LoginHost.APP_ID, body.getString("appId"))
            assertEquals("HEADLESS", body.getString("platform"))
            assertTrue(JSONObject(body.getString("data")).has("appInfo"))

            val otp = service.sentOtp(LongClawManager.stateValue)
            // A wrong code: for a 6-digit OTP such as 123456 this gives 6543219, 7 digits, so it
            // cannot match, and verify answers 400.
            host.start(AuthRequestData().apply { setPhone("9876543210", "+91"); setOtp(otp.reversed() + "9") })
            assertEquals(400, host.await(PriradorEventType.VERIFY).statusCode)
            host.start(AuthRequestData().apply { setPhone("9876543210", "+91"); setOtp(otp) })
            val user = host.await(PriradorEventType.ONETAP).response!!.getJSONObject("data")
            assertEquals(service.uidOf("919876543210"), user.getString("userId"))
            // The service knows the user now: a new start keeps the uid, and its OTP post carries it.
            host.start(phone)
            assertEquals(service.uidOf("919876543210"), LongClawManager.uid)
            // Cleared so the await below finds the new ONETAP, not the one from the first verify.
            host.responses.clear()
            host.start(AuthRequestData().apply { setPhone("9876543210", "+91"); setOtp(service.sentOtp(LongClawManager.stateValue)) })
            host.await(PriradorEventType.ONETAP)
            val otpPost = JSONObject(service.requests().last { it.path.startsWith("/v3/lp/user/transaction/otp/") }.body)
            assertEquals(service.uidOf("919876543210"), otpPost.getString("uid"))
        }
    }

    @Test
    fun appIntentIsOpenedAndPolledUntilTheUserVerifies() {
        val host = LoginHost()
        LoginHost.standIn(host).use { service ->
            host.init()
            // Started on Dispatchers.IO since the flow keeps polling until the user verifies; this
            // thread stays free to run await and waitFor, whose idle() runs main-looper work.
            val flow = host.startInBackground(AuthRequestData().apply { setOauthChannel(AuthProvider.WHATSAPP) })
            host.await(PriradorEventType.INITIATE)
            LoginHost.waitFor("the app intent") { shadowOf(host.activity).peekNextStartedActivity() != null }
            val opened = shadowOf(host.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("whatsapp", opened.data!!.scheme)
            service.userVerifies(LongClawManager.stateValue, "919876543210")
            val user = host.await(PriradorEventType.ONETAP).response!!.getJSONObject("data")
            assertEquals(service.uidOf("919876543210"), user.getString("userId"))
            runBlocking { flow.join() }
            // Each poll carries the channel token as token and the asId as asId.
            val poll = Uri.parse("https://poll/?" + service.requests().last { it.path.startsWith("/v3/lp/user/transaction/status/") }.query)
            assertEquals("as" + poll.getQueryParameter("token"), poll.getQueryParameter("asId"))
            // The poller's uid flow is collected apart from the flow, so it is stored a moment later.
            LoginHost.waitFor("the uid stored") {
                service.uidOf("919876543210") == LongClawManager.storage!!.getString("prirador_longclaw_uid", null)
            }
        }
    }

    @Test
    fun magicLinkOpensACustomTabAndTruecallerFailureEndsInVerify400() {
        val host = LoginHost()
        LoginHost.standIn(host).use { service ->
            host.init()
            // With emailChannel on, the email INPUT is MAGICLINK, whose link in the config is
            // https.
            val flow = host.startInBackground(AuthRequestData().apply { setEmail("asha@example.com") })
            LoginHost.waitFor("the link") { shadowOf(host.activity).peekNextStartedActivity() != null }
            assertEquals("https", shadowOf(host.activity).nextStartedActivity.data!!.scheme)
            service.userVerifies(LongClawManager.stateValue, "asha@example.com")
            runBlocking { flow.join() }
            // Cleared so the next await for INITIATE cannot match the magic-link flow's INITIATE.
            host.responses.clear()

            val truecaller = host.startInBackground(AuthRequestData().apply { setOauthChannel(AuthProvider.TRUECALLER) })
            host.await(PriradorEventType.INITIATE)
            service.userFails(LongClawManager.stateValue, "user declined")
            val verify = host.await(PriradorEventType.VERIFY)
            assertEquals(400, verify.statusCode)
            assertEquals("user declined", verify.response!!.getString("errorMessage"))
            runBlocking { truecaller.join() }
        }
    }

    @Test
    fun pollingEndsAtTheTimeout() {
        // A 300 ms timeout with the config's 100 ms interval allows about 3 polls; the count check
        // below accepts 2 to 5 for scheduling slack.
        val host = LoginHost(timeoutMs = 300)
        LoginHost.standIn(host).use { service ->
            host.init()
            val started = System.currentTimeMillis()
            host.start(AuthRequestData().apply { setOauthChannel(AuthProvider.WHATSAPP) })
            // start blocks until polling ends, so finishing well under 5000 ms, the default
            // timeout, shows the 300 ms setting was used.
            assertTrue(System.currentTimeMillis() - started < 5000)
            assertTrue(host.responses.none { it.responseType == PriradorEventType.ONETAP })
            assertTrue(service.requests().count { it.path.startsWith("/v3/lp/user/transaction/status/") } in 2..5)
        }
    }

    @Test
    fun redirectCodeIsExchangedAndOtherLinksIgnored() {
        val host = LoginHost()
        LoginHost.standIn(host).use { service ->
            host.init()
            val code = service.issueRedirectCode("asha@example.com")
            runBlocking {
                // Neither a link to another path nor one with an empty code may reach the service,
                // so the count is still 0 after both.
                LongClawManager.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prirador.loginapp1://other?code=$code")))
                LongClawManager.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prirador.loginapp1://prirador?code=")))
                assertEquals(0, codeCalls(service))
                LongClawManager.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prirador.loginapp1://prirador?code=$code")))
            }
            // The code on the right path is exchanged, and the uid is set both in memory and in
            // storage.
            assertEquals(200, host.await(PriradorEventType.ONETAP).statusCode)
            assertEquals(service.uidOf("asha@example.com"), LongClawManager.uid)
            assertEquals(service.uidOf("asha@example.com"), LongClawManager.storage!!.getString("prirador_longclaw_uid", null))
        }
    }

    @Test
    fun aSessionWithAnErrorIsReportedAsAnErrorOnly() = runBlocking {
        val results = mutableListOf<String>()
        // A session with a fifth value, the error, calls only the error callback with it; one
        // without calls only success, so the list reads expired then success.
        resultCallbackSuspend(SessionInfo("tk", "as", "uid", null, "expired"), { results.add("success") }, { results.add(it) })
        resultCallbackSuspend(SessionInfo("tk", "as", "uid", null), { results.add("success") }, { results.add(it) })
        assertEquals(listOf("expired", "success"), results)
    }

    @Test
    fun errorsAreMappedToTheirCodes() = runBlocking {
        // Each exception is thrown inside callSafelyJson and its error's statusCode read.
        // UnknownHostException and SocketTimeoutException are IOExceptions too, so this also
        // checks that their own codes win over 9104, while the HTTP error keeps its status 418.
        val codes = listOf(
            RequestCancelledException(), UnknownHostException("no host"), SocketTimeoutException("slow"),
            IOException("reset"), HttpException(Response.error<Any>(418, "{}".toResponseBody())), IllegalStateException("bug")
        ).map { e -> NetworkRepository.callSafelyJson<Any> { throw e }.error!!.getInt("statusCode") }
        assertEquals(listOf(9110, 9103, 9100, 9104, 418, 500), codes)
    }

    @Test
    fun invalidRequestsAreAnsweredByTheirFactories() {
        // With emailChannel off the EMAIL setup has only the GMAIL button and no INPUT; an email
        // start is then expected to get 4003 below.
        val host = LoginHost(emailChannel = false)
        LoginHost.standIn(host).use { service ->
            host.init()
            // A 2-digit number is refused with 4000 and a details entry for phone, before any
            // intent request.
            host.start(AuthRequestData().apply { setPhone("12", "+91") })
            val invalid = host.await(PriradorEventType.INITIATE)
            assertEquals(4000, invalid.statusCode)
            assertTrue(invalid.response!!.getJSONObject("details").has("phone"))
            host.responses.clear()
            // A country code of just "+" is refused with 4000 as well.
            host.start(AuthRequestData().apply { setPhone("9876543210", "+") })
            assertEquals(4000, host.await(PriradorEventType.INITIATE).statusCode)
            host.responses.clear()
            host.start(AuthRequestData().apply { setEmail("asha@example.com") })
            assertEquals(4003, host.await(PriradorEventType.INITIATE).statusCode)
            assertTrue(service.requests().none { it.path.startsWith("/v3/lp/user/transaction/intent/") })
            // The service down: the intent fails with the IO error's code.
            service.close()
            host.responses.clear()
            host.start(phone)
            assertEquals(9104, host.await(PriradorEventType.INITIATE).statusCode)
            // Not ready: the state is kept, but the service could not be reached at a new init.
            host.init()
            host.responses.clear()
            host.start(phone)
            // The not-ready case answers with FAILED rather than INITIATE.
            assertEquals(5003, host.await(PriradorEventType.FAILED).statusCode)
        }
    }

    @Test
    fun eventsReachTheEventsEndpointWithTheCommonParams() {
        val host = LoginHost()
        LoginHost.standIn(host).use { service ->
            host.init()
            host.start(phone)
            val names = listOf("native_set_headless_callback", "native_init_headless", "native_start_headless", "native_api_response_success")
            LoginHost.waitFor("the events") { service.events().map { it["event_name"] }.containsAll(names) }
            val start = service.events().first { it["event_name"] == "native_start_headless" }
            assertEquals(LoginHost.APP_ID, start["mid"])
            // Events carry platform android-headless, while the intent body carried HEADLESS.
            assertEquals("android-headless", start["platform"])
            val params = JSONObject(start["event_params"]!!)
            assertEquals("919876543210", params.getString("mobile"))
            assertTrue(params.has("appInfo"))
            val api = service.events().first { it["event_name"] == "native_api_response_success" }
            assertTrue(JSONObject(api["event_params"]!!).has("which_api"))
        }
    }

    @Test
    fun clearSessionUpdateUidAndShutdown() {
        val host = LoginHost()
        LoginHost.standIn(host).use { service ->
            host.init()
            host.start(phone)
            assertTrue(LongClawManager.asId.isNotEmpty())
            // clearSession empties asId and the token; updateUid then writes the given uid under
            // prirador_longclaw_uid.
            LongClawManager.clearSession()
            assertEquals("", LongClawManager.asId)
            assertEquals("", LongClawManager.getToken())
            LongClawManager.updateUid("uid-42")
            assertEquals("uid-42", LongClawManager.storage!!.getString("prirador_longclaw_uid", null))
            LongClawManager.shutdown()
            assertNull(LongClawManager.bridge)
            // Events pushed before the shutdown may still arrive; the service itself is asked nothing.
            fun calls() = service.requests().count { it.host == "user-auth.auth-vendor.example" }
            val before = calls()
            host.start(phone)
            assertEquals(before, calls())
        }
    }
}
