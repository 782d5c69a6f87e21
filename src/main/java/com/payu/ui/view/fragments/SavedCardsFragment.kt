/*
 * Builds a fragment-scoped SavedCardsViewModel from the saved-card modes argument and renders its
 * visibleCards as tappable rows; the tapped row is marked selected and stored as the model's
 * selectedCard. The view-more link's text and visibility come from the model, and collapsing
 * recomputes how many cards fit a fixed pixel height. Deleting uses the selected card and passes
 * the model to the API layer as the callback. Both sizing calls run once before the view is
 * returned.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentMode
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.viewmodel.SavedCardsViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The payer's saved cards (arg PayUSavedCards) over SavedCardsViewModel: as many as fit the list's
 * height, view more / view less, and the delete of the picked card through the API layer, the view
 * model hearing its end. Add new card (unless should_hide_add_card) opens the add-card form.
 */
class SavedCardsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payu_fragment_saved_cards, container, false)
        val params = HashMap<String, Any>()
        arguments?.getParcelableArrayList<PaymentMode>("PayUSavedCards")?.let { params["PayUSavedCards"] = it }
        val model = ViewModelProvider(this, ViewModelFactory(activity.application, params)).get(SavedCardsViewModel::class.java)
        val list = view.requireViewById<LinearLayout>(R.id.llSavedCards)
        val viewMore = view.requireViewById<TextView>(R.id.tvViewMore)
        // The title is "Sodexo" only when initiated_from is exactly "Sodexo", and otherwise
        // "Cards", even when the argument is missing; it feeds the fitting-count calculation.
        val title = if (arguments?.getString("initiated_from") == "Sodexo") "Sodexo" else "Cards"
        // The fixed list height, in whole pixels, that the visible card count is measured against.
        val fitHeight = resources.getDimensionPixelSize(R.dimen.payu_saved_cards_height)
        model.visibleCards.observe(this, Observer { cards ->
            list.removeAllViews()
            for (mode in cards.orEmpty()) {
                // Modes whose first detail is not a SavedCardOption are skipped, so there can be
                // fewer rows than modes.
                val card = mode.optionDetail?.firstOrNull() as? SavedCardOption ?: continue
                val row = inflater.inflate(R.layout.payu_payment_mode_item, list, false) as TextView
                row.text = "${card.bankName} ${card.cardNumber}"
                row.setOnClickListener {
                    model.selectedCard = card
                    // Exactly the tapped row is marked selected; all the others are cleared.
                    for (i in 0 until list.childCount) list.getChildAt(i).isSelected = list.getChildAt(i) == row
                }
                list.addView(row)
            }
        })
        model.viewMoreText.observe(this, Observer { viewMore.text = it })
        model.isTruncated.observe(this, Observer {
            // The link also stays visible while the list is expanded, even when nothing is
            // truncated, so the list can be collapsed again.
            viewMore.visibility = if (it == true || model.isExpanded.value == true) View.VISIBLE else View.GONE
        })
        model.errorEvent.observe(this, Observer { view.requireViewById<TextView>(R.id.tvSavedCardsError).text = it?.errorMessage })
        viewMore.setOnClickListener {
            model.toggleViewMore(viewMore.text.toString())
            // After the toggle, a collapsed list recomputes its fitting count for the fixed
            // height.
            if (model.isExpanded.value != true) model.updateFittingCardCount(fitHeight, title)
        }
        view.requireViewById<View>(R.id.btnDeleteCard).setOnClickListener {
            // Without a selected card, the delete does nothing; the card's token is stored on the
            // model before the request goes out.
            val card = model.selectedCard ?: return@setOnClickListener
            model.deleteCardToken = card.cardToken
            SdkUiInitializer.apiLayer?.deleteSavedOption(card, model)
        }
        val addCard = view.requireViewById<View>(R.id.btnAddCard)
        // The button is hidden only when the flag is true; a missing argument leaves it visible.
        addCard.visibility = if (arguments?.getBoolean("should_hide_add_card") == true) View.GONE else View.VISIBLE
        addCard.setOnClickListener {
            // Replaces this view's parent container with an AddCardFragment that has no arguments,
            // which makes it the plain CardViewModel form; the back-stack entry lets Back return
            // here.
            fragmentManager.beginTransaction().replace((view.parent as View).id, AddCardFragment())
                .addToBackStack(null).commit()
        }
        // Visibility is computed before the fitting count, both using the same pixel height.
        model.updateViewMoreVisibility(fitHeight)
        model.updateFittingCardCount(fitHeight, title)
        return view
    }
}
