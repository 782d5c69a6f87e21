package com.payu.ui.viewmodel

import android.app.Application
import android.util.DisplayMetrics
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import kotlin.math.roundToInt

/**
 * ViewModel for the SavedCards section.
 *
 * Responsible for:
 * - Saved cards list display logic (visible cards, view more)
 * - Card deletion handling
 */
class SavedCardsViewModel(
    application: Application,
    mParam: Map<String, Any>,
) : AndroidViewModel(application), OnDeleteSavedOptionListener {

    // --- Selection state ---

    /** Currently selected saved card */
    var selectedCard: SavedCardOption? = null

    /** Number of cards that fit in the measured height */
    var fittingCardCount: Int? = null

    /** Card token pending deletion */
    var deleteCardToken: String? = null

    /** Measured height after which "view more" is shown */
    var viewMoreThreshold: Int? = null

    // --- MutableLiveData fields ---

    var isTruncated: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    var titleText: MutableLiveData<String?> = MutableLiveData<String?>()
    var viewMoreText: MutableLiveData<String?> = MutableLiveData<String?>()
    var isExpanded: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    var showEmptyState: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    var showLoading: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    var showError: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    // --- LiveData for Activity events ---

    var showRetry: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    @JvmField
    var cardsChanged: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    @JvmField
    var progressVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    @JvmField
    var noCardsLeft: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    /** Error event for Activity to show dialog */
    @JvmField
    var errorEvent: MutableLiveData<ErrorResponse?> = MutableLiveData<ErrorResponse?>()

    /** Set when the shown list no longer matches the saved cards after a deletion */
    @JvmField
    var deletionFailed: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    /** Whether the "view more" option is shown */
    var viewMoreVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    var deleteDialogVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    var deleteDialogText: MutableLiveData<String?> = MutableLiveData<String?>()

    val app: Application = application

    /** Saved cards list */
    @Suppress("UNCHECKED_CAST")
    var savedCards: ArrayList<PaymentMode> = mParam["PayUSavedCards"] as ArrayList<PaymentMode>

    /** Visible/limited cards shown in the list */
    val visibleCards: MutableLiveData<ArrayList<PaymentMode>?> =
        MutableLiveData<ArrayList<PaymentMode>?>()

    /** Filtered cards (without sodexo) */
    var filteredCards: ArrayList<PaymentMode> = ArrayList()

    val statusText: MutableLiveData<String?> = MutableLiveData<String?>()

    /**
     * Limit number of cards shown based on threshold.
     */
    fun limitCards(
        limit: Int,
        cards: ArrayList<PaymentMode>,
        title: String,
    ): ArrayList<PaymentMode> {
        refreshCardList()
        // The Sodexo-free list is used once cards have changed or when the title is exactly
        // "Cards"; otherwise the list passed in.
        val listToShow = if ((cardsChanged.getValue() == true || title == "Cards"))
            filteredCards
        else
            cards

        // Example: 5 cards with limit 3 returns the first 3 and sets isTruncated; limit 0 returns
        // an empty list, and a negative limit makes take throw.
        if (listToShow.size > limit) {
            isTruncated.value = true
            return ArrayList<PaymentMode>(listToShow.take(limit))
        } else {
            isTruncated.value = false
            return ArrayList<PaymentMode>(listToShow)
        }
    }

    /**
     * Refresh filtered card list (excludes Sodexo).
     */
    fun refreshCardList() {
        // Empties the old list object before replacing it, so any holder of the previous reference
        // sees it empty.
        filteredCards.clear()
        filteredCards = ArrayList<PaymentMode>(savedCards)
        // Only a Sodexo card in the first position is dropped.
        if (!savedCards.isEmpty() && savedCards.get(0).type == PaymentType.SODEXO) {
            filteredCards.removeAt(0)
        }
    }

    /**
     * Update view more visibility based on measured content height.
     */
    fun updateViewMoreVisibility(contentHeight: Int) {
        val itemHeight =
            getApplication<Application>().getResources().getDimension(R.dimen.payu_saved_card_item_height)
                .toInt()
        // Shown only when the content is taller than one item; viewMoreThreshold keeps the last
        // qualifying height and is left unchanged otherwise.
        if (contentHeight > 0 && contentHeight > itemHeight) {
            viewMoreThreshold = contentHeight
            viewMoreVisible.value = true
        } else {
            viewMoreVisible.value = false
        }

        viewMoreText.setValue(
            getApplication<Application?>().getString(R.string.payu_view_more_cards)
        )
    }

    /**
     * Compute how many cards fit in the given height and limit visible cards.
     */
    fun updateFittingCardCount(height: Int, title: String) {
        val itemHeight =
            pxToDp(getApplication<Application>().getResources().getDimension(R.dimen.payu_saved_card_item_height)
                .toInt())
        // Both heights are in dp, so integer division floors to whole cards. Example: 600 px over
        // a 150 px item at xdpi 320 gives 300 / 75 = 4. An item height that rounds to 0 makes this
        // divide by zero.
        this.fittingCardCount = pxToDp(height) / itemHeight
        visibleCards.setValue(limitCards(fittingCardCount!!, savedCards, title))
    }

    /**
     * Toggle view more / view less for saved cards list.
     */
    fun toggleViewMore(buttonText: String?) {
        // Compared against the localised label; any other text collapses the list.
        if (buttonText == getApplication<Application>().getString(R.string.payu_view_more_cards)) {
            viewMoreText.setValue(
                getApplication<Application?>().getString(R.string.payu_view_less_cards)
            )
            isExpanded.value = true
            // Expanded shows the full list, including a leading Sodexo card; collapsing does not
            // reset visibleCards here.
            visibleCards.setValue(savedCards)
        } else {
            isExpanded.value = false
            viewMoreText.setValue(
                getApplication<Application?>().getString(R.string.payu_view_more_cards)
            )
        }
    }

    fun pxToDp(px: Int): Int {
        val displayMetrics = getApplication<Application>().getResources().getDisplayMetrics()
        // Uses horizontal physical dpi over the 160 baseline, not the density bucket. Example:
        // xdpi 320 turns 300 px into 150.
        return (px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
    }

    override fun onDeletedSuccessfully() {
        for (mode in savedCards) {
            // Sodexo entries are skipped before the cast, since && stops first. Only the first
            // matching token is removed, and the break ends iteration straight after the removal.
            if (mode.type != PaymentType.SODEXO && (mode.optionDetail[0] as SavedCardOption).cardToken == deleteCardToken) {
                savedCards.remove(mode)
                break
            }
        }

        // compare shown cards with the remaining saved cards
        if (visibleCards.getValue() == null || visibleCards.getValue()!!.size != savedCards.size) {
            deletionFailed.setValue(true)
        } else if (savedCards.size == fittingCardCount) {
            // Once the remaining count equals the number that fit, the list is no longer cut off.
            isTruncated.value = false
        }

        // update visible cards
        visibleCards.setValue(savedCards)

        // update filtered cards
        refreshCardList()

        // From here on limitCards uses the Sodexo-free list whatever the title.
        cardsChanged.setValue(true)

        // With nothing left saved, noCardsLeft is signalled.
        if (savedCards.isEmpty()) {
            noCardsLeft.setValue(true)
        }
    }

    override fun onError(errorResponse: ErrorResponse) {
        errorEvent.setValue(errorResponse)
    }

    override fun showProgressDialog(showProgress: Boolean) {
        progressVisible.setValue(showProgress)
    }
}
