/*
 * Shares the activity-scoped checkout view model and renders its three observed mode lists into
 * linear layouts through showModes, rebuilding each list on every emission. Taps go back to that
 * model: quick modes and non-vault vault modes are selected, the vault tile opens its sheet, and
 * more-options modes are handled as such. The first quick option also triggers an image request.
 * An empty vault list starts a single fade-out of the vault section, guarded by isCollapsing.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.CheckoutViewModel

/**
 * The checkout's first (L1) screen: the saved (quick) options, the global vault's tile and
 * recommendations, and the more-options modes, from the checkout's view model. Tapping a quick
 * option selects it (onModeSelected), a mode opens it (handleMoreOption), the tile opens the
 * vault's phone sheet.
 */
class PaymentOptionFragment : Fragment() {

    var imageView: ImageView? = null
    var collapseLayout: View? = null
    /**
     * Set when the fade starts so that repeated empty emissions do not restart it; nothing in this
     * class clears it.
     */
    var isCollapsing = false
    private var viewModel: CheckoutViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_payment_option, container, false)
        imageView = view.findViewById(R.id.ivQuickOption)
        collapseLayout = view.findViewById(R.id.llGlobalVaultOptions)
        val quickOptions = view.requireViewById<LinearLayout>(R.id.llQuickOptions)
        val moreOptions = view.requireViewById<LinearLayout>(R.id.llMoreOptions)
        // The cast throws if the host is not a ComponentActivity; the model belongs to the
        // activity and outlives this fragment's view.
        val model = ViewModelProvider(activity as androidx.activity.ComponentActivity).get(CheckoutViewModel::class.java)
        viewModel = model
        model.quickOptionsLiveData.observe(this, Observer { modes ->
            showModes(quickOptions, modes) { model.onModeSelected(it) }
            // Only the first option of the first quick mode gets an image request; the ImageParam
            // carries that option, whether it is a saved card, and the generic cards drawable.
            modes?.firstOrNull()?.optionDetail?.firstOrNull()?.let {
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(it, it is SavedCardOption, R.drawable.payu_credit_debit_cards), ImageFetchListener(this)
                )
            }
        })
        model.globalVaultModesLiveData.observe(this, Observer { modes ->
            if (modes.isNullOrEmpty()) {
                collapseGlobalVault()
            } else {
                collapseLayout?.visibility = View.VISIBLE
                // The section is made visible again before filling, in case it had been hidden;
                // the cast assumes the container is a LinearLayout.
                showModes(collapseLayout as LinearLayout, modes) {
                    if (it.isGlobalVaultPaymentMode) model.showGlobalVaultSheet() else model.onModeSelected(it)
                }
            }
        })
        model.moreOptionsLiveData.observe(this, Observer { modes ->
            showModes(moreOptions, modes) { model.handleMoreOption(it) }
        })
        return view
    }

    /**
     * Clears the layout and adds one tappable row per mode; a null list leaves the layout empty.
     */
    private fun showModes(layout: LinearLayout, modes: ArrayList<PaymentMode>?, onTap: (PaymentMode) -> Unit) {
        layout.removeAllViews()
        for (mode in modes.orEmpty()) {
            // The row is inflated against the layout so it gets its layout params, but not
            // attached, since addView attaches it below.
            val row = LayoutInflater.from(layout.context).inflate(R.layout.payu_payment_mode_item, layout, false) as TextView
            row.text = titleOf(mode)
            row.setOnClickListener { onTap(mode) }
            layout.addView(row)
        }
    }

    private fun titleOf(mode: PaymentMode): String {
        val option = mode.optionDetail?.firstOrNull()
        // A saved card shows its bank name and formatted number; with no bank name the leading
        // space is trimmed, leaving just the number.
        val title = if (option is SavedCardOption) {
            "${option.bankName ?: ""} ${Utils.getFormattedString(option.cardNumber, option.cardBinInfo?.cardScheme)}".trim()
        } else {
            // Other modes fall back from the name to the type's enum name, then to an empty
            // string.
            mode.name ?: mode.type?.name ?: ""
        }
        // Sub text goes on a second line, so title "Cards" with sub text "Save 10%" becomes
        // "Cards\nSave 10%".
        return if (mode.l1OptionSubText.isNullOrEmpty()) title else "$title\n${mode.l1OptionSubText}"
    }

    /** Fades the vault's tile out; CollapseAnimationListener hides it at the end. */
    private fun collapseGlobalVault() {
        val layout = collapseLayout ?: return
        // Does nothing when the section is already not visible or a fade is already running.
        if (layout.visibility != View.VISIBLE || isCollapsing) return
        isCollapsing = true
        // A 300 ms fade from fully opaque to fully transparent.
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 300L
        animation.setAnimationListener(CollapseAnimationListener(this))
        layout.startAnimation(animation)
    }
}
