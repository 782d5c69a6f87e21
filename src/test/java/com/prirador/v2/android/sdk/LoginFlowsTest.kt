/*
 * Robolectric tests of the SDK's login routes other than the plain OTP: silent network auth,
 * passkeys, Truecaller and social sign-in. Each test builds a LoginHost, with extra JSON shaping
 * how the auth service behaves, and opens that service with LoginHost.standIn(host).use. It calls
 * init, starts a flow in the background and waits for the expected event in host.responses.
 * Responses are cleared between flows in one test, so that an await matches only the newest flow.
 * LongClawManager is shut down after every test.
 */
package com.prirador.v2.android.sdk

import android.app.Activity
import android.content.pm.PackageInfo
import android.hardware.biometrics.BiometricManager
import androidx.credentials.DevicePasskeys
import com.prirador.authfusion.SocialSdkHandler
import com.prirador.longclaw.tc.PriradorTruecallerRequest
import com.prirador.v2.android.sdk.dto.AuthProvider
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import standin.AuthServiceStandIn
import standin.TruecallerAppStandIn

/** The SDK's other ways in: silent network auth, passkeys, Truecaller and social sign-in. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowsTest {

    /**
     * The service knows this number as 919876543210, the digits of the country code and the number
     * joined together, which is the contact that assertUser is given.
     */
    private fun phone() = AuthRequestData().apply { setPhone("9876543210", "+91") }

    @After
    fun shutdown() = LongClawManager.shutdown()

    /** The host got ONETAP with the uid the service gave the contact. */
    private fun assertUser(service: AuthServiceStandIn, host: LoginHost, contact: String) {
        // The uid is read from data.userId of the ONETAP response; a missing response fails on the
        // !!.
        val userId = host.await(PriradorEventType.ONETAP).response!!.getJSONObject("data").getString("userId")
        assertEquals(service.uidOf(contact), userId)
    }

    /**
     * Waits until the host has an INITIATE event whose channel field equals the given one, for
     * example OTP when the flow falls back.
     */
    private fun LoginHost.initiated(channel: String) = LoginHost.waitFor("INITIATE $channel") {
        responses.any { it.responseType == PriradorEventType.INITIATE && it.response?.optString("channel") == channel }
    }

    /**
     * After silent auth fails or times out the flow polls the status (60 s by default); the SDK is
     * stopped once that poll runs, so it does not reach the next test's stand-in.
     */
    private fun stopWhenPolling(service: AuthServiceStandIn) {
        LoginHost.waitFor("the status poll") { service.requests().any { it.path.startsWith("/v3/lp/user/transaction/status/") } }
        LongClawManager.shutdown()
    }

    @Test
    fun silentNetworkAuthVerifiesTheSimOrFallsBackOrTimesOut() {
        // The SIM number equals the request's phone, so the carrier check succeeds.
        val sna = """{"isSilentAuthEnabled": true, "carrier": {"simNumber": "919876543210"}}"""
        LoginHost(extra = sna).let { host ->
            LoginHost.standIn(host).use { service ->
                host.init()
                // The flow's job is joined before the service closes, so it cannot run on into the
                // next block.
                val flow = host.startInBackground(phone())
                assertUser(service, host, "919876543210")
                assertTrue(service.requests().any { it.host == "carrier.auth-vendor.example" })
                runBlocking { flow.join() }
            }
        }
        // Only the SIM number differs: the mismatch gives VERIFY 400 and then the OTP is sent.
        LoginHost(extra = sna.replace("919876543210", "919000000001")).let { host ->
            LoginHost.standIn(host).use { service ->
                host.init()
                host.startInBackground(phone())
                assertEquals(400, host.await(PriradorEventType.VERIFY).statusCode)
                host.initiated("OTP")
                stopWhenPolling(service)
            }
        }
        // A carrier that never answers, with a 300 ms timeout, gives VERIFY 9106 and a lapse
        // recorded under the manager's current state.
        LoginHost(timeoutMs = 300, extra = """{"isSilentAuthEnabled": true, "carrier": {"answers": false}}""").let { host ->
            LoginHost.standIn(host).use { service ->
                host.init()
                host.startInBackground(phone())
                assertEquals(9106, host.await(PriradorEventType.VERIFY).statusCode)
                assertEquals("sdk_polling_timeout", JSONObject(service.lapseMeta(LongClawManager.stateValue)!!).getString("cause"))
                stopWhenPolling(service)
            }
        }
    }

    @Test
    fun passkeyRegistersThenSignsInAndACancelFallsBackToTheIntent() {
        val host = LoginHost(extra = """{"passkeys": true}""")
        LoginHost.standIn(host).use { service ->
            host.init()
            // With no credential on the device no passkey is offered: the OTP is sent.
            val biometrics = Shadow.extract<ShadowBiometricManager>(host.activity.getSystemService(BiometricManager::class.java))
            // The first intent reports no biometrics, and the flow goes to OTP.
            biometrics.setCanAuthenticate(false)
            host.startInBackground(phone())
            host.initiated("OTP")
            biometrics.setCanAuthenticate(true)
            host.responses.clear()
            host.startInBackground(phone())
            assertUser(service, host, "919876543210")
            host.responses.clear()
            host.startInBackground(phone())
            assertUser(service, host, "919876543210")
            host.responses.clear()
            // The cancel flag is static, so finally resets it even when an assert fails.
            try {
                DevicePasskeys.userCancels = true
                val handler = (LongClawManager.bridge as PriradorServiceImpl).passkeyHandler()
                val cancelled = runBlocking { handler.register("""{"challenge": "c1", "rp": {"id": "auth-vendor.example"}}""") }
                // A cancelled registration returns error code 9005 rather than throwing.
                assertEquals("9005", cancelled.error!!.getString("errorCode"))
                host.startInBackground(phone())
                host.initiated("OTP")
            } finally {
                DevicePasskeys.userCancels = false
            }
            // The intent request bodies in the order sent: biometricAvailable is false only in the
            // first, and webAuthnFallback is true only in the last, the one after the cancel.
            val intents = service.requests().filter { it.path.startsWith("/v3/lp/user/transaction/intent/") }.map { JSONObject(it.body) }
            assertEquals(listOf(false, true, true, true, true), intents.map { it.optBoolean("biometricAvailable") })
            assertEquals(listOf(false, false, false, false, true), intents.map { it.optBoolean("webAuthnFallback") })
        }
    }

    @Test
    fun truecallerCodeIsVerifiedWithTheStoredVerifierAndAnErrorIsVerify400() {
        val host = LoginHost(extra = """{"links": {"TRUECALLER": "truecallersdk://truesdk"}}""")
        // With the Truecaller package present, initTrueCaller returns true.
        shadowOf(host.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.truecaller" })
        LoginHost.standIn(host).use { service ->
            host.init()
            assertTrue(LongClawManager.initTrueCaller(host.activity, PriradorTruecallerRequest()) {})
            // Starts a Truecaller flow, waits for the consent activity and hands the answer's
            // result code and data back under the request code it was started with.
            fun consent(answer: (android.content.Intent) -> Pair<Int, android.content.Intent>) {
                host.startInBackground(AuthRequestData().apply { setOauthChannel(AuthProvider.TRUECALLER) })
                LoginHost.waitFor("the Truecaller consent") { shadowOf(host.activity).peekNextStartedActivityForResult() != null }
                val started = shadowOf(host.activity).nextStartedActivityForResult
                val (result, data) = answer(started.intent)
                LongClawManager.onActivityResult(started.requestCode, result, data)
            }
            consent { Activity.RESULT_OK to TruecallerAppStandIn.approve(it, "919876543210") }
            assertUser(service, host, "919876543210")
            host.responses.clear()
            // A decline ends the flow with VERIFY 400, error code 9200 and the message from
            // Truecaller.
            consent { Activity.RESULT_CANCELED to TruecallerAppStandIn.decline() }
            val verify = host.await(PriradorEventType.VERIFY)
            assertEquals(400, verify.statusCode)
            assertEquals("9200", verify.response!!.getString("errorCode"))
            assertEquals("truecaller: User declined", verify.response!!.getString("errorMessage"))
        }
    }

    @Test
    fun socialSdkSignInResolvesTheLoginAndOtherChannelsFail() {
        val host = LoginHost(extra = """{"links": {"GMAIL": "https://accounts.auth-vendor.example/auth?client_id=gclient", "WHATSAPP": "whatsapp://send"}}""")
        // The static signed-in account is the contact whose uid the Google SDK flow must produce.
        SocialSdkHandler.signedInAccount = "asha@example.com"
        LoginHost.standIn(host).use { service ->
            host.init()
            // Each flow starts from a cleared session with native SDK login switched on.
            LongClawManager.clearSession()
            LongClawManager.setNativeSdkLogin(true)
            host.startInBackground(AuthRequestData().apply { setOauthChannel(AuthProvider.GOOGLE_SDK) })
            assertUser(service, host, "asha@example.com")
            LongClawManager.clearSession()
            LongClawManager.setNativeSdkLogin(true)
            host.startInBackground(AuthRequestData().apply { setOauthChannel(AuthProvider.WHATSAPP) })
            val failed = host.await(PriradorEventType.FAILED)
            // WHATSAPP is not a native SDK channel here, so the flow fails with 5003.
            assertEquals(5003, failed.statusCode)
            assertTrue(failed.response!!.getString("errorMessage").startsWith("WHATSAPP channel"))
        }
    }
}
