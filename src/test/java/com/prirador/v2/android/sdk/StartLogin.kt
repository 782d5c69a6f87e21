/*
 * Runs one headless phone login through LongClawManager on Robolectric and prints every callback
 * after first handing it to the host. The phone number goes in twice: alone, then with the OTP
 * that the service reports for the manager's stateValue. Once the host sees ONETAP, a code issued
 * by the service reaches onNewIntent as a VIEW intent on redirectUrl, and uid is printed.
 */
package com.prirador.v2.android.sdk

import android.content.Intent
import android.net.Uri
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.main.LongClawManager
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login SDK's start (see README): the host's part against the auth-service stand-in; prints each response. */
@RunWith(RobolectricTestRunner::class)
class StartLogin {
    @Test
    fun start() {
        val host = LoginHost()
        // use closes the service when the block ends, after shutdown; if a step throws, the
        // service is still closed but shutdown is skipped.
        LoginHost.standIn(host).use { service ->
            val print: (Any?) -> Unit = { host(it); println("host received: $it") }
            runBlocking {
                LongClawManager.init(LoginHost.APP_ID, host.activity, null, print)
                println("ready: ${LongClawManager.isReady()}, mobile channel ${LongClawManager.mobileInput}")
                val request = AuthRequestData().apply { setPhone("9876543210", "+91") }
                LongClawManager.startHeadless(request, print)
                val otp = service.sentOtp(LongClawManager.stateValue)
                println("OTP the service sent: $otp")
                LongClawManager.startHeadless(AuthRequestData().apply { setPhone("9876543210", "+91"); setOtp(otp) }, print)
                host.await(PriradorEventType.ONETAP)
                val code = service.issueRedirectCode("asha@example.com")
                LongClawManager.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${LongClawManager.redirectUrl}?code=$code")))
                println("uid after the redirect: ${LongClawManager.uid}")
            }
            LongClawManager.shutdown()
        }
    }
}
