package com.payu.ui.view.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.BankViewModel
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The list of one payment type's options (banks, wallets, UPI apps, BNPL, EMI banks, MCP
 * currencies) over BankViewModel, with its search; picking an option pays with it through the
 * API layer, which shows its next state where it has one.
 */
class PaymentOptionListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_payment_option_list, container, false)
        val params = HashMap<String, Any>()
        arguments?.let { args -> args.keySet().forEach { key -> args.get(key)?.let { params[key] = it } } }
        val model = ViewModelProvider(this, ViewModelFactory(activity.application, params)).get(BankViewModel::class.java)
        val title = view.requireViewById<TextView>(R.id.tvListTitle)
        val list = view.requireViewById<LinearLayout>(R.id.llOptions)
        model.titleText.observe(this, Observer { title.text = it })
        model.optionsList.observe(this, Observer { showOptions(model, list, it, model.searchQuery.value) })
        model.searchQuery.observe(this, Observer { showOptions(model, list, model.optionsList.value, it) })
        view.requireViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                model.onSearchQueryChanged(s?.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        return view
    }

    private fun showOptions(model: BankViewModel, list: LinearLayout, options: ArrayList<PaymentOption>?, query: String?) {
        list.removeAllViews()
        // Beside the UPI apps, UPI collect (a VPA to enter) is offered when the options have it.
        val collect = Utils.getUpiCollectPaymentOption(model.allBanksList)
        if (model.upiAvailable.value == true && collect != null) {
            addRow(list, getString(R.string.payu_pay_by_upi_id), true) {
                SdkUiInitializer.apiLayer?.updatePaymentState(
                    Utils.getPaymentModel(collect, PaymentFlowState().apply { paymentState = PaymentState.VPAEligibility }),
                    ViewUtils.getToolbar(activity, collect.additionalCharge))
            }
        }
        for (option in options.orEmpty().filter { query.isNullOrEmpty() || it.bankName?.contains(query, true) == true }) {
            // A kind of EMI (credit card, debit card, cardless) lists its banks.
            addRow(list, option.bankName, !option.isBankDown) {
                if (model.paymentType == PaymentType.EMI && model.emiVisible.value == true) {
                    ViewModelProvider(activity as ComponentActivity).get(CheckoutViewModel::class.java)
                        .showPaymentOptionsFragment(option.optionList ?: arrayListOf(), PaymentType.EMI)
                } else pay(option)
            }
        }
    }

    private fun addRow(list: LinearLayout, text: String?, enabled: Boolean, onClick: () -> Unit) {
        val row = LayoutInflater.from(list.context).inflate(R.layout.payu_payment_mode_item, list, false) as TextView
        row.text = text
        row.isEnabled = enabled
        row.setOnClickListener { onClick() }
        list.addView(row)
    }

    /**
     * Pays with the option; an EMI bank first asks for what the gateway's state for it names (the
     * card and tenure, CardTenureEligibility, when it names none), unless the gateway marks it for
     * a phone check (cardless EMI), which the API layer opens.
     */
    private fun pay(option: PaymentOption) {
        AnalyticsUtils.logMakePaymentEvent(activity, option)
        val given = (option.otherParams as? Map<*, *>)?.get("paymentState")
        val flowState = if (option.paymentType == PaymentType.EMI && given != PaymentState.MobileEligibility.name) {
            PaymentFlowState().apply {
                paymentState = PaymentState.values().firstOrNull { it.name == given && it != PaymentState.Default } ?: PaymentState.CardTenureEligibility
            }
        } else null
        val model = Utils.getPaymentModel(option, flowState)
        model.paymentOptionList = option.optionList ?: arrayListOf(option)
        SdkUiInitializer.apiLayer?.updatePaymentState(model, ViewUtils.getToolbar(activity, option.additionalCharge))
    }
}
