package com.payu.ui.view.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.ui.R
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.EmiViewModel2
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The add-card form over CardViewModel: card number (Luhn, BIN information), expiry (MM/YY), CVV
 * of the scheme's length and the save flag; Pay is enabled once they are complete. With an EMI list
 * (arg emiList) it is the card EMI's form over EmiViewModel, with its tenures to pick (Pay waits for
 * one), or over EmiViewModel2 for the other eligibility states (arg paymentState), with the phone and
 * its message.
 */
class AddCardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_add_card, container, false)
        val params = HashMap<String, Any>()
        arguments?.getParcelableArrayList<PaymentOption>("emiList")?.let { params["emiList"] = it }
        // With an EMI list the form is the card EMI's, and a tenure is picked; the eligibility
        // variants other than the card and tenure one are EmiViewModel2's, configured by the state.
        val state = arguments?.getSerializable("paymentState") as? PaymentState
        val modelClass = when {
            params.isEmpty() -> CardViewModel::class.java
            state == null || state == PaymentState.CardTenureEligibility -> EmiViewModel::class.java
            else -> EmiViewModel2::class.java.also { params["paymentState"] = state }
        }
        val model: CardViewModel = ViewModelProvider(this, ViewModelFactory(activity.application, params)).get(modelClass)
        if (model is EmiViewModel2) {
            val message = view.requireViewById<TextView>(R.id.tvEmiMessage)
            val phone = view.requireViewById<EditText>(R.id.etEmiPhone)
            phone.visibility = View.VISIBLE
            phone.addTextChangedListener(watcher { model.phoneNumber = it; model.validatePhoneNumber(it) })
            model.registeredBankMessage.observe(this, Observer { phone.hint = it })
            model.emiErrorMessage.observe(this, Observer { message.text = it })
        }
        val tenures = view.requireViewById<LinearLayout>(R.id.llTenures)
        model.eligibleEmiTenuresLiveData.observe(this, Observer { options ->
            tenures.removeAllViews()
            for (option in options.filterIsInstance<EMIOption>()) {
                val row = inflater.inflate(R.layout.payu_payment_mode_item, tenures, false) as TextView
                row.text = option.bankName
                row.setOnClickListener {
                    model.emiOption = option
                    for (i in 0 until tenures.childCount) tenures.getChildAt(i).isSelected = tenures.getChildAt(i) == row
                    model.updateSubmitEnabled()
                }
                tenures.addView(row)
            }
        })
        val number = view.requireViewById<EditText>(R.id.etCardNumber)
        val expiry = view.requireViewById<EditText>(R.id.etExpiry)
        val cvv = view.requireViewById<EditText>(R.id.etCardCvv)
        val bin = view.requireViewById<TextView>(R.id.tvCardBin)
        val pay = view.requireViewById<Button>(R.id.btnCardPay)
        val update = {
            val parts = expiry.text.toString().split("/")
            model.expiryMonth = parts.getOrNull(0)
            model.expiryYear = parts.getOrNull(1)?.let { if (it.length == 2) "20$it" else it }
            model.cvv = cvv.text.toString()
            // An EMI pays with the tenure picked.
            val complete = model.submitEnabledLiveData.value == true && parts.size == 2 &&
                cvv.text.length == (model.cvvLengthLiveData.value ?: 3) && (model !is EmiViewModel || model.emiOption != null)
            if (complete) ViewUtils.enableView(pay) else ViewUtils.disableView(pay)
        }
        number.addTextChangedListener(watcher { model.onCardNumberChanged(it) })
        expiry.addTextChangedListener(watcher { update() })
        cvv.addTextChangedListener(watcher { update() })
        model.cardBinVisibleLiveData.observe(this, Observer { bin.visibility = if (it) View.VISIBLE else View.GONE })
        model.cardBinTextLiveData.observe(this, Observer { bin.text = it })
        model.cvvLengthLiveData.observe(this, Observer { cvv.filters = arrayOf(InputFilter.LengthFilter(it)) })
        model.submitEnabledLiveData.observe(this, Observer { update() })
        ViewUtils.disableView(pay)
        pay.setOnClickListener {
            model.saveCard = view.requireViewById<CheckBox>(R.id.cbSaveCard).isChecked
            model.onMakePayment()
        }
        return view
    }

    private fun watcher(onChange: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            onChange(s.toString())
        }
    }
}
