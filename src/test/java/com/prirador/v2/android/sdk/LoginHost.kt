package com.prirador.v2.android.sdk

import android.app.Activity
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.fragment.app.FragmentActivity
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.main.LongClawManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import standin.AuthServiceStandIn

/** The host app's part: its app id, the merchant's setup at the auth service, and a listener that keeps each response. */
class LoginHost(timeoutMs: Long = 5000, emailChannel: Boolean = true, extra: String = "{}") : (Any?) -> Unit {
    val responses = CopyOnWriteArrayList<PriradorResponse>()
    val activity: Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    init {
        // The installed app is signed, as on a device.
        val signing = Shadow.newInstanceOf(SigningInfo::class.java)
        Shadow.extract<ShadowSigningInfo>(signing).setSignatures(arrayOf(Signature("3082010a0282010100c3")))
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).signingInfo = signing
        // Mobile data is on.
        val telephony = activity.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setDataEnabled(true)
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony)
    }
    val merchant = JSONObject(
        """{"channelConfig": [
             {"identifierType": "MOBILE", "channel": [{"type": "INPUT", "name": "OTP"}, {"type": "BUTTON", "name": "WHATSAPP"}]},
             {"identifierType": "EMAIL", "channel": [{"type": "BUTTON", "name": "GMAIL"}${if (emailChannel) ", {\"type\": \"INPUT\", \"name\": \"MAGICLINK\"}" else ""}]}],
           "links": {"WHATSAPP": "whatsapp://send?text=verify", "MAGICLINK": "https://auth-vendor.example/magic", "TRUECALLER": "truecaller://verify"},
           "modes": {"TRUECALLER": "TRUE_CALLER"},
           "timerSettings": {"timeout": $timeoutMs, "interval": 100}}"""
    ).also { merchant -> JSONObject(extra).let { e -> e.keys().forEach { merchant.put(it, e.get(it)) } } }

    override fun invoke(response: Any?) {
        responses.add(response as PriradorResponse)
    }

    fun init() = runBlocking { LongClawManager.init(APP_ID, activity, null, this@LoginHost) }

    fun start(request: AuthRequestData) = runBlocking { LongClawManager.startHeadless(request, this@LoginHost) }

    /** Starts a flow that polls, as a host does from its own scope. */
    fun startInBackground(request: AuthRequestData): Job =
        CoroutineScope(Dispatchers.IO).launch { LongClawManager.startHeadless(request, this@LoginHost) }

    /** The first response of the type that the SDK hands the host within 10 s. */
    fun await(type: PriradorEventType): PriradorResponse {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            responses.firstOrNull { it.responseType == type }?.let { return it }
            idle()
        }
        throw AssertionError("no $type response; got $responses")
    }

    companion object {
        const val APP_ID = "LOGINAPP1"

        /** Waits up to 10 s for the condition. */
        fun waitFor(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                idle()
            }
        }

        /** Lets the main thread run what was posted to it (the test runs on it), then waits a little. */
        fun idle() {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        fun standIn(host: LoginHost) = AuthServiceStandIn(APP_ID, host.merchant)
    }
}
