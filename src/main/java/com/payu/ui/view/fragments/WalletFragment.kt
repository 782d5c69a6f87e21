/*
 * Builds the screen for entering a wallet or UPI handle and connects it to a PaymentViewModel. The
 * view model comes from a factory that is given the "paymentModel" argument, and every LiveData it
 * exposes is observed to drive one view. Typed text goes to UpiInputWatcher, which is handed this
 * fragment, while the verify and pay clicks pass the current text back to the model. The
 * suggestion list is rebuilt on each suggestionsVisible change from filteredHandles as it stands
 * then. Tapping a row asks the model to build the full VPA, which returns through fullVpa and
 * replaces the input.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The entry of a VPA or phone number for UPI collect, a wallet, BNPL or EMI (the payment model's
 * state says which) over PaymentViewModel: '@' handle suggestions, verify (the eligibility API)
 * and pay. UpiInputWatcher follows its input.
 */
class WalletFragment : Fragment() {

    var previousText: String = ""
    /**
     * These fields are public so that objects holding the fragment, such as the watcher, can reach
     * them. They stay null until onCreateView runs.
     */
    var viewModel: PaymentViewModel? = null
    var upiContainer: View? = null
    var upiInput: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_wallet, container, false)
        val params = HashMap<String, Any>()
        // The argument is optional. Without it the factory gets an empty map, with no
        // "paymentModel" entry.
        arguments?.getParcelable<PaymentModel>("paymentModel")?.let { params["paymentModel"] = it }
        // Scoped to this fragment, so a recreated view gets the same model instance for as long as
        // the fragment lives.
        val model = ViewModelProvider(this, ViewModelFactory(activity.application, params)).get(PaymentViewModel::class.java)
        viewModel = model
        upiContainer = view.findViewById(R.id.llUpiContainer)
        // requireViewById throws if the layout lacks the id, whereas the container above is looked
        // up with findViewById and may be null.
        val input = view.requireViewById<EditText>(R.id.etUpiInput)
        upiInput = input
        val message = view.requireViewById<TextView>(R.id.tvWalletMessage)
        val suggestions = view.requireViewById<LinearLayout>(R.id.llHandles)
        val verify = view.requireViewById<Button>(R.id.btnVerify)
        val pay = view.requireViewById<Button>(R.id.btnWalletPay)
        input.addTextChangedListener(UpiInputWatcher(this))

        model.title.observe(this, Observer { view.requireViewById<TextView>(R.id.tvWalletTitle).text = it })
        model.hint.observe(this, Observer { input.hint = it })
        model.message.observe(this, Observer { message.text = it })
        model.messageColor.observe(this, Observer { message.setTextColor(ContextCompat.getColor(requireContext(), it)) })
        model.showEligibility.observe(this, Observer { message.visibility = if (it) View.VISIBLE else View.GONE })
        model.isInputValid.observe(this, Observer { if (it) ViewUtils.enableView(verify) else ViewUtils.disableView(verify) })
        model.isPayEnabled.observe(this, Observer { if (it) ViewUtils.enableView(pay) else ViewUtils.disableView(pay) })
        // Clamped because setSelection throws past the end of the text: a cursor of 12 on a
        // 9-character input becomes 9.
        model.inputCursor.observe(this, Observer { input.setSelection(it.coerceAtMost(input.text.length)) })
        // setText fires the input's TextWatchers, so the UpiInputWatcher sees this change too.
        model.fullVpa.observe(this, Observer { input.setText(it) })
        model.suggestionsVisible.observe(this, Observer { visible ->
            suggestions.removeAllViews()
            if (visible) {
                for (handle in model.filteredHandles) {
                    // Not attached on inflate, so each row is added once by addView below. The
                    // cast assumes the layout's root is a TextView.
                    val row = inflater.inflate(R.layout.payu_payment_mode_item, suggestions, false) as TextView
                    row.text = handle
                    row.setOnClickListener { model.buildFullVpa(handle) }
                    suggestions.addView(row)
                }
            }
        })
        // LiveData delivers stored values only once the fragment is started, which is after this
        // line. A value already held by isPayEnabled therefore overrides this initial disable.
        ViewUtils.disableView(pay)
        // Both clicks read the input's text at click time rather than a cached value.
        verify.setOnClickListener { model.verifyInput(input.text.toString()) }
        pay.setOnClickListener { model.updatePaymentDetails(input.text.toString()) }
        return view
    }
}
