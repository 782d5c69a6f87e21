package com.prirador.v2.android.sdk

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirador.v2.android.sdk.dto.PriradorEventType
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.model.TermsAndConditions
import com.prirador.v2.android.sdk.view.adapters.VerifiedContactAdapter
import com.prirador.v2.android.sdk.view.dialogs.VerifiedContactDialog
import com.prirador.v2.android.sdk.view.models.ContactType
import com.prirador.v2.android.sdk.view.models.VerifiedContact
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AuthServiceStandIn

@RunWith(RobolectricTestRunner::class)
class VerifiedContactDialogTest {
    /**
     * JUnit makes a new instance for each test, so every test has its own host, activity and
     * responses.
     */
    private val host = LoginHost()

    @After
    fun shutdown() = LongClawManager.shutdown()

    /** The dialog with the two contacts the service remembers for this device, and the terms. */
    private fun show(service: AuthServiceStandIn): VerifiedContactDialog {
        val contacts = listOf("919876543210" to "Jio", "919000000001" to "Airtel").map { (number, carrier) ->
            VerifiedContact(number, carrier, ContactType.PHONE, service.rememberContact(number))
        }
        val dialog = VerifiedContactDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("items", ArrayList(contacts))
                putParcelable("tnc", TermsAndConditions("Continue as", "Signing in", "https://auth-vendor.example/terms", "Terms apply"))
            }
        }
        dialog.show(host.activity.fragmentManager, "onetap")
        // Runs the posted fragment transaction so the dialog's view exists when this returns.
        LoginHost.idle()
        return dialog
    }

    private fun <T : View> VerifiedContactDialog.find(id: Int): T = view!!.findViewById<T>(id)!!

    /**
     * Takes actionType, or errorCode when there is none, so both kinds of AUTO_FLOW_ACTION land in
     * one list.
     */
    private fun actions() = host.responses.filter { it.responseType == PriradorEventType.AUTO_FLOW_ACTION }
        .map { it.response!!.optString("actionType", it.response!!.optString("errorCode")) }

    @Test
    fun pickingAContactSignsItInAndUseDifferentAborts() {
        LoginHost.standIn(host).use { service ->
            host.init()
            val dialog = show(service)
            val rows = dialog.find<RecyclerView>(R.id.prirador_verified_number_rv)
            assertEquals(2, rows.childCount)
            assertEquals("Continue as", dialog.find<TextView>(R.id.prirador_title_tv).text.toString())
            rows.getChildAt(0).performClick()
            val user = host.await(PriradorEventType.ONETAP).response!!.getJSONObject("data")
            assertEquals(service.uidOf("919876543210"), user.getString("userId"))
            assertEquals("Signing in", dialog.find<TextView>(R.id.prirador_title_tv).text.toString())
            assertFalse(dialog.find<View>(R.id.prirador_use_different_tv).isEnabled)
            // Showing gives 21001 and picking a row adds 21000; the second dialog below gives
            // 21001 again and use-different adds 12001.
            assertEquals(listOf("21001", "21000"), actions())

            host.responses.clear()
            show(service).find<View>(R.id.prirador_use_different_tv).performClick()
            LoginHost.idle()
            assertEquals(listOf("21001", "12001"), actions())
        }
    }

    @Test
    fun aRowDisabledOnceIsNotDimmedWhenBoundSelectableAndTheDialogClosesWithoutTheService() {
        LoginHost.standIn(host).use { service ->
            host.init()
            val dialog = show(service)
            // Bound once with status -1, then again with 0 on the same holder, so an alpha of 1f
            // shows the second bind undoes any dimming from the first.
            val contact = VerifiedContact("919876543210", "Jio", ContactType.PHONE, "uuid-1").apply { status = -1 }
            val adapter = VerifiedContactAdapter(listOf(contact)) { _, _ -> }
            val holder = adapter.onCreateViewHolder(FrameLayout(host.activity), 0)
            adapter.onBindViewHolder(holder, 0)
            contact.status = 0
            adapter.onBindViewHolder(holder, 0)
            assertEquals(1f, holder.rootView.alpha)
            // The manager is shut down first, so dismissing must work with nothing behind it.
            LongClawManager.shutdown()
            dialog.dismiss()
            LoginHost.idle()
            assertFalse(dialog.isAdded)
        }
    }

    @Test
    fun termsLinkOpensOrToastsWhenNothingCanOpenIt() {
        LoginHost.standIn(host).use { service ->
            host.init()
            val terms = show(service).find<View>(R.id.prirador_tnc_tv)
            terms.performClick()
            assertEquals("https://auth-vendor.example/terms", shadowOf(host.activity).nextStartedActivity.dataString)
            // From here on, Robolectric makes startActivity throw ActivityNotFoundException when
            // nothing resolves the intent, so the second click takes the toast path.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
            terms.performClick()
            assertEquals("Sorry! could not open the link", ShadowToast.getTextOfLatestToast())
            // Both clicks are logged, the failed one too, so two link events are expected.
            LoginHost.waitFor("the link events") {
                service.events().filter { it["event_name"] == "native_onetap_tnc_link_clicked" }.size == 2
            }
        }
    }
}
