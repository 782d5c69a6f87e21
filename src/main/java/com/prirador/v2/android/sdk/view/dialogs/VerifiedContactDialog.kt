/*
 * Shows a bottom sheet of verified contacts passed in as fragment arguments and starts one-tap
 * authentication for the contact the user taps. onCreateDialog reads the auth config and the
 * optional terms. onViewCreated reads the contact list, builds the adapter and the terms section,
 * and reports dialogShown. onStart then expands the sheet. The click handlers and onDestroyView
 * share the dismissedByUser flag: only a selection clears it, so any other close is reported as a
 * user cancellation. Responses are dispatched only when the bridge is a PriradorServiceImpl.
 */
package com.prirador.v2.android.sdk.view.dialogs

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prirador.v2.android.sdk.R
import com.prirador.v2.android.sdk.dto.AuthRequestData
import com.prirador.v2.android.sdk.dto.OnetapRequestData
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.network.model.TermsAndConditions
import com.prirador.v2.android.sdk.utils.AppUtils
import com.prirador.v2.android.sdk.view.adapters.VerifiedContactAdapter
import com.prirador.v2.android.sdk.view.models.PriradorAuthConfig
import com.prirador.v2.android.sdk.view.models.VerifiedContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class VerifiedContactDialog : BottomSheetDialogFragment() {
    private var contactsRecycler: RecyclerView? = null
    private var adapter: VerifiedContactAdapter? = null
    private var useDifferentView: TextView? = null
    private var titleView: TextView? = null
    private var authConfig: PriradorAuthConfig? = null
    private var termsAndConditions: TermsAndConditions? = null
    /**
     * Starts true so that a swipe, a back press or an outside tap counts as a cancellation. Only
     * onContactSelected sets it false.
     */
    private var dismissedByUser = true

    private fun setupViews(view: View) {
        contactsRecycler = view.findViewById(R.id.prirador_verified_number_rv)
        contactsRecycler?.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )

        useDifferentView = view.findViewById(R.id.prirador_use_different_tv)
        useDifferentView?.setOnClickListener(::onUseDifferentClick)

        titleView = view.findViewById(R.id.prirador_title_tv)
        // The layout's own title stays when there are no terms or firstTitle is null or empty.
        termsAndConditions?.run {
            this.firstTitle?.takeIf { it.isNotEmpty() }?.let {
                titleView?.text = it
            }
        }
    }

    private fun onContactSelected(contact: VerifiedContact) {
        // Cleared first so that destroying the view afterwards is not reported as a cancellation.
        dismissedByUser = false
        // Runs on the activity's scope, so starting auth is not tied to this fragment's lifecycle.
        // Dispatchers.Main posts the body, so when called from the main-thread click, the event
        // and response below are sent before startWithConfig runs.
        requireActivity().lifecycleScope.launch(Dispatchers.Main) {

            val requestData = AuthRequestData()
            requestData.contactData = OnetapRequestData(contact, false)

            val config = authConfig
            if (!authConfig?.tid.isNullOrEmpty()) {
                requestData.setTid(config?.tid)
            }
            // authConfig gets a default in onCreateDialog, so this assertion holds once the dialog
            // has been created.
            LongClawManager.startWithConfig(
                request = requestData,
                config = config!!
            )
        }

        LongClawManager.bridge?.pushEvent(
            "native_onetap_dialog_item_selected",
            JSONObject().apply {
                put("contact", contact.contact)
                // The uuid is sent base64-encoded, while the contact value is sent as is.
                put("uuid", AppUtils.base64Encode(contact.uuid))
            }
        )
        (LongClawManager.bridge as? PriradorServiceImpl)?.dispatchResponse(
            PriradorResponse.userSelectedIdentity()
        )
    }

    private fun onUseDifferentClick(view: View) {
        this.dismissedByUser = true
        this.dismiss()
    }

    private fun onTncLinkClick(view: View) {
        // This handler is attached only when termsAndConditions is non-null, which the assertion
        // relies on.
        val uri = this.termsAndConditions!!.link
        val eventJson = JSONObject()
        val uriOpen = AppUtils.openUri(
            activity = requireActivity(),
            uri = uri,
        )
        // A failed open shows a toast and records the error message. Either outcome is pushed as
        // the tnc-link event.
        if (uriOpen.isFailure) {
            Toast.makeText(
                requireActivity(),
                "Sorry! could not open the link",
                Toast.LENGTH_LONG
            ).show()
            eventJson.put("result", "error")
            eventJson.put("description", uriOpen.exceptionOrNull()?.message)
        } else {
            eventJson.put("result", "success")
        }
        LongClawManager.bridge?.pushEvent(
            "native_onetap_tnc_link_clicked",
            eventJson
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // API 33 added the typed getParcelable, and older releases use the deprecated one. A
        // missing config becomes a default PriradorAuthConfig, while missing terms stay null and
        // hide the terms section.
        authConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(
                "auth_config",
                PriradorAuthConfig::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelable("auth_config")
        } ?: PriradorAuthConfig()

        termsAndConditions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(
                "tnc",
                TermsAndConditions::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelable("tnc")
        }

        return BottomSheetDialog(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.prirador_verified_contact_dialog, container, false)
    }

    override fun onDestroyView() {
        // Neither the abort callback nor the close event is sent when the bridge is not an
        // PriradorServiceImpl.
        val service = LongClawManager.bridge as? PriradorServiceImpl
            ?: return super.onDestroyView()
        // Only a close without a selection sends userCancelled. The close event is sent either
        // way, and hasUserAborted tells the two cases apart.
        if (this.dismissedByUser) {
            service.dispatchResponse(PriradorResponse.userCancelled())
        }
        service.pushEvent(
            "native_onetap_dialog_close",
            JSONObject().apply {
                put("hasUserAborted", this@VerifiedContactDialog.dismissedByUser)
            }
        )
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog as? BottomSheetDialog
        val behavior = dialog?.behavior

        behavior?.apply {
            // Opens fully rather than at peek height and can still be swiped away, which leaves
            // dismissedByUser true.
            state = BottomSheetBehavior.STATE_EXPANDED
            isHideable = true
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val items = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelableArrayList(
                "items",
                VerifiedContact::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelableArrayList<VerifiedContact>("items")
        } ?: emptyList()

        setupViews(view)
        // The lambda reads adapter only on a click, after the assignment below has run.
        adapter = VerifiedContactAdapter(items) { clickedItem, _ ->
            this@VerifiedContactDialog.onContactSelected(clickedItem)
            // -1 resets every item, 1 marks the selected one
            items.forEach { it.status = -1 }
            clickedItem.status = 1
            adapter?.notifyDataSetChanged()
            // After a selection, the "use different" action loses its listener and is dimmed, so
            // it can no longer cancel. The title switches to secondTitle or the built-in string.
            useDifferentView?.setOnClickListener(null)
            useDifferentView?.isEnabled = false
            useDifferentView?.alpha = 0.4f
            titleView?.text = termsAndConditions?.secondTitle?.takeIf { it.isNotEmpty() }
                ?: requireContext().resources.getString(R.string.prirador_login_you_in)
        }
        contactsRecycler?.adapter = adapter

        val tncContainer = view.findViewById<LinearLayout>(R.id.prirador_tnc_ll)!!
        val separator = view.findViewById<FrameLayout>(R.id.separator_fl)!!

        // With terms, the section and separator are shown and tapping the consent text opens the
        // link. Without terms, both are hidden.
        this.termsAndConditions?.run {
            tncContainer.visibility = View.VISIBLE
            separator.visibility = View.VISIBLE

            val textView = view.findViewById<TextView>(R.id.prirador_tnc_tv)!!
            textView.text = consentText
            textView.setOnClickListener(::onTncLinkClick)
        } ?: run {
            tncContainer.visibility = View.GONE
            separator.visibility = View.GONE
        }

        (LongClawManager.bridge as? PriradorServiceImpl)?.dispatchResponse(
            PriradorResponse.dialogShown()
        )
    }
}
