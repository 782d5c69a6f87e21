/*
 * Robolectric tests of AutoReadManager and WhatsAppOtpClient reading a login code from an SMS or
 * from WhatsApp. Each test passes a callback that appends to results, then asserts on that list.
 * Broadcasts and retriever deliveries are queued on the main looper, so LoginHost.idle() must run
 * before any assert. AutoReadManager is a shared object: the @Before step clears its client's
 * remembered WhatsApp answer, and the @After step stops it, so no test sees an earlier test's
 * state.
 */
package com.prirador.autoread

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInfo
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.prirador.autoread.main.AutoReadManager
import com.prirador.autoread.main.WhatsAppOtpClient
import com.prirador.autoread.utils.OtpResult
import com.prirador.autoread.model.AutoReadResult
import com.prirador.v2.android.sdk.LoginHost
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoReadManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<AutoReadResult>()

    @After
    fun stop() = AutoReadManager.stop()

    /** The manager's client keeps its first answer on WhatsApp for the app's life; each test is a new device. */
    @Before
    fun newDevice() {
        // Reading client.value forces the lazy client into being if no earlier test has used it,
        // so the reset below always reaches the instance the manager will use.
        val client = AutoReadManager::class.java.getDeclaredField("clientLazy").apply { isAccessible = true }.get(AutoReadManager) as Lazy<*>
        // A null supported makes the client check again whether WhatsApp is installed, rather than
        // reuse an answer from a test that installed it.
        WhatsAppOtpClient::class.java.getDeclaredField("supported").apply { isAccessible = true }.set(client.value, null)
    }

    @Test
    fun smsRetrieverReadsTheCodeUntilStopped() {
        // Play services holds the permission that the receiver asks of the sender.
        shadowOf(app).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND")
        AutoReadManager.initSmsRetriever(app) { results.add(it) }
        // True here means a retriever was waiting for the message; the code 482913 in the text is
        // what the callback must receive.
        assertTrue(SmsRetrieverClient.deviceReceivedSms(app, "<#> 482913 is your login code. FA+9qCX9VSu"))
        LoginHost.idle()
        assertEquals(listOf(AutoReadResult(tokenId = "482913")), results)
        // After stop the same call returns false and results stays at one entry.
        AutoReadManager.stop()
        // Stopped: the retriever is not waiting any more and nothing else is read.
        assertFalse(SmsRetrieverClient.deviceReceivedSms(app, "<#> 111222 is your login code."))
        LoginHost.idle()
        assertEquals(1, results.size)
    }

    @Test
    fun withoutWhatsAppTheReadsAnswerNotSupported() {
        AutoReadManager.startOneTapRead(app) { results.add(it) }
        AutoReadManager.startZeroTapRead(app) { results.add(it) }
        // Neither read can reach WhatsApp, so each answers once with the same exception and no
        // token.
        assertEquals(List(2) { AutoReadResult(exception = "Handshake with WhatsApp not supported.") }, results)
    }

    @Test
    fun whatsAppZeroTapHandsOverTheCodeThatWhatsAppSends() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val otps = mutableListOf<OtpResult>()
        val client = WhatsAppOtpClient()
        assertTrue(client.isSupported(app))
        client.requestZeroTap(app) { otps.add(it) }
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.whatsapp.otp.OTP_REQUESTED" && it.`package` == "com.whatsapp" })
        // Each request code gives a distinct PendingIntent; with equal request codes and equal
        // intents Android returns the same one, and the second setCreatorPackage would overwrite
        // the first.
        fun fromApp(code: String, creator: String, request: Int) = Intent("com.whatsapp.otp.OTP_RETRIEVED").setPackage(app.packageName).putExtra("code", code)
            .putExtra("_ci_", PendingIntent.getActivity(app, request, Intent(), PendingIntent.FLAG_IMMUTABLE).also { shadowOf(it).setCreatorPackage(creator) })
        app.sendBroadcast(fromApp("739201", "com.whatsapp", 1))
        app.sendBroadcast(fromApp("111111", "com.example.spoof", 2))
        LoginHost.idle()
        // Only the reply whose creator is com.whatsapp yields a code; the other yields one
        // failure, so there is one result per broadcast, in send order.
        assertEquals(listOf(OtpResult(true, "739201", null), OtpResult(false, null, "INTENT_IS_NOT_FROM_WHATSAPP\n")), otps)
    }

    @Test
    fun whatsAppOneTapHandsOverTheCodeThatWhatsAppSends() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        AutoReadManager.startOneTapRead(app) { results.add(it) }
        app.sendBroadcast(Intent("com.whatsapp.otp.OTP_RETRIEVED").setPackage(app.packageName).putExtra("code", "582014")
            .putExtra("_ci_", PendingIntent.getActivity(app, 3, Intent(), PendingIntent.FLAG_IMMUTABLE).also { shadowOf(it).setCreatorPackage("com.whatsapp") }))
        LoginHost.idle()
        // Through the manager, the accepted code arrives as the result's tokenId.
        assertEquals(listOf(AutoReadResult(tokenId = "582014")), results)
    }
}
