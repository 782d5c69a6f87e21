/*
 * Reads the payment option once from the paymentModel argument and fills in the bank name and the
 * formatted amount. The Pay handler captures that option, logs the payment event and sends a new
 * payment model to the API layer, along with a toolbar built from the option's additional charge.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * The bank details of a net-banking payment (arg paymentModel): the bank and the amount to pay;
 * Pay goes on with the payment through the API layer, its details now seen.
 */
class NBDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_nb_details, container, false)
        // A missing argument or option leaves option null, so the bank name is empty and Pay does
        // nothing.
        val option = arguments?.getParcelable<PaymentModel>("paymentModel")?.paymentOption
        view.requireViewById<TextView>(R.id.tvNbBankName).text = option?.bankName
        view.requireViewById<TextView>(R.id.tvNbAmount).text =
            Utils.getFormattedAmount(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull(), requireContext())
        view.requireViewById<View>(R.id.btnNbPay).setOnClickListener {
            option ?: return@setOnClickListener
            AnalyticsUtils.logMakePaymentEvent(activity, option)
            // The flow state is built fresh with Default as its state, whatever state the incoming
            // model carried.
            val model = Utils.getPaymentModel(option, PaymentFlowState().apply { paymentState = PaymentState.Default })
            SdkUiInitializer.apiLayer?.updatePaymentState(model, ViewUtils.getToolbar(activity, option.additionalCharge))
        }
        return view
    }
}
