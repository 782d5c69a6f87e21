/*
 * Builds a fragment-scoped BankViewModel from only the offersList argument. It reuses the shared
 * option-list layout, showing the model's title and one row per offer. A tap records that offer in
 * InternalConfig. Offers are not searchable here, so the layout's search field is hidden.
 */
package com.payu.ui.view.fragments

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.ui.R
import com.payu.ui.viewmodel.BankViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The merchant's offers (arg offersList) over BankViewModel in offers mode; picking one makes it
 * the checkout's offer and closes the sheet that shows the list.
 */
class OffersFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_payment_option_list, container, false)
        val params = HashMap<String, Any>()
        arguments?.getParcelableArrayList<OfferInfo>("offersList")?.let { params["offersList"] = it }
        // Without the argument the params map reaches the factory empty; the model is scoped to
        // this fragment, so each instance gets its own.
        val model = ViewModelProvider(this, ViewModelFactory(activity.application, params)).get(BankViewModel::class.java)
        val list = view.requireViewById<LinearLayout>(R.id.llOptions)
        model.titleText.observe(this, Observer { view.requireViewById<TextView>(R.id.tvListTitle).text = it })
        // Every emission rebuilds the whole list, and a null list simply clears it.
        model.offersList.observe(this, Observer { offers ->
            list.removeAllViews()
            for (offer in offers.orEmpty()) {
                val row = inflater.inflate(R.layout.payu_payment_mode_item, list, false) as TextView
                row.text = offer.title
                row.setOnClickListener {
                    // The choice is global, and a later tap replaces any offer picked before.
                    InternalConfig.offerInfo = offer
                    (parentFragment as? DialogFragment)?.dismiss()
                }
                list.addView(row)
            }
        })
        // The lookup uses a safe call, so a layout without the search field is tolerated.
        view.findViewById<View>(R.id.etSearch)?.visibility = View.GONE
        return view
    }
}
