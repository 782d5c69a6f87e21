/*
 * Backs a selection list of banks, UPI apps, wallets, pay-later options, EMI options, currencies
 * or offers, exposing the title and visibility flags as LiveData. The constructor picks the mode
 * from the parameter map: a non-empty offersList shows offers; otherwise the payment state and
 * type choose between the currency list and a per-type option list. loadOptionsForType sets a
 * title first and may overwrite it in its EMI branch. onSearchQueryChanged publishes queries
 * through searchQuery and uses searchCleared to avoid repeating empty updates.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

class BankViewModel(private val application: Application, mParam: Map<String, Any>) :
    AndroidViewModel(application) {
    val simpleName = BankViewModel::class.java.simpleName
    val headerText: MutableLiveData<String> = MutableLiveData<String>()

    val loadingVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val progressVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val resetVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val currencyVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val searchHintVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val backVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val stateCode: MutableLiveData<Int> = MutableLiveData<Int>()
    val cardEnabled: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val emiVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val dividerVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val completeVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val searchQuery: MutableLiveData<String> = MutableLiveData<String>()
    val titleText: MutableLiveData<String> = MutableLiveData<String>()
    val upiVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val upiAvailable: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val tezOmniAvailable: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val upiOfferAvailable: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val optionsList: MutableLiveData<ArrayList<PaymentOption>> = MutableLiveData<ArrayList<PaymentOption>>()
    val offersList: MutableLiveData<ArrayList<OfferInfo>?> = MutableLiveData<ArrayList<OfferInfo>?>()

    var customNoteText: MutableLiveData<String?> = MutableLiveData()

    /**
     * Read from the parameter map with a safe cast, so this is null when the key is missing or
     * holds another type.
     */
    var allBanksList: ArrayList<PaymentOption>? = null
    var offersSource: ArrayList<OfferInfo>? = null
    /**
     * Set only by the EMI branch of loadOptionsForType: false when the first option is a card or
     * cardless category, true otherwise.
     */
    var cardEmiFlag: Boolean = false
    var paymentState: PaymentState? = null
    var paymentType: PaymentType? = null
    /**
     * True once an empty query has been published, so repeated short inputs publish nothing more.
     */
    var searchCleared: Boolean = false
    var searchEnabled: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    init {
        Log.d(this.simpleName, "BankViewModel initiated")

        // Extract offers list or payment parameters from mParam
        offersSource = mParam["offersList"] as? ArrayList<OfferInfo>

        // A missing offersList key, a value of another type or an empty list all select
        // option-list mode.
        if (offersSource.isNullOrEmpty()) {
            paymentState = mParam["paymentState"] as? PaymentState
            paymentType = mParam["paymentType"] as? PaymentType
            allBanksList = mParam["allBanksList"] as? ArrayList<PaymentOption>

            // The MCP state lists currencies; every other state, including null, lists options for
            // paymentType.
            if (paymentState == PaymentState.MCP) {
                loadCurrencies()
            } else {
                loadOptionsForType(paymentType)
            }
        } else {
            titleText.value = application.getString(R.string.payu_available_offers)
            offersList.value = offersSource
            emiVisible.value = true
            dividerVisible.value = true
            searchEnabled.value = true
        }
    }

    /**
     * Turns on the reset, loading and complete flags and sets stateCode to -2 for observers.
     */
    fun resetState() {
        resetVisible.value = true
        stateCode.value = -2
        loadingVisible.value = true
        completeVisible.value = true
    }


    /**
     * Handles options loading logic inside ViewModel.
     */
    fun loadOptionsForType(type: PaymentType?) {
        emiVisible.value = false
        dividerVisible.value = false
        // Any other type, including null and EMI, gets the all-banks title; the EMI branch below
        // may replace it.
        titleText.value = when (type) {
            PaymentType.UPI -> application.getString(R.string.payu_upi_apps)
            PaymentType.WALLET -> application.getString(R.string.payu_all_wallets)
            PaymentType.BNPL -> application.getString(R.string.payu_pay_later_options)
            else -> application.getString(R.string.payu_all_banks)
        }

        when (type) {
            PaymentType.UPI -> {
                // For UPI, the availability flags come from allBanksList, and the option list
                // holds only the intent apps that Utils extracts from it.
                upiAvailable.value = Utils.isPaymentTypeAvailable(allBanksList, PaymentType.UPI)
                tezOmniAvailable.value = Utils.isPaymentOptionAvailable(allBanksList, "TEZOMNI")
                upiOfferAvailable.value =
                    Utils.isOfferSelected() && Utils.isOfferAvailable("UPI", PaymentType.UPI)
                optionsList.value = Utils.getIntentAppsList(allBanksList)

                customNoteText.value = Utils.getCustomeNoteDetails(
                    PaymentType.UPI,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }

            PaymentType.EMI -> {
                val tempArray = ArrayList<PaymentOption>()
                val uniqueHelper = HashSet<String?>()
                val uniqueList = ArrayList<PaymentOption>()
                // Keeps the first option for each bankName, so [A 3-month, A 6-month, B] becomes
                // [A 3-month, B]. allBanksList must be non-null here, or the !! throws.
                for (paymentOption in allBanksList!!) {
                    if (uniqueHelper.add(paymentOption.bankName)) uniqueList.add(paymentOption)
                }
                tempArray.addAll(uniqueList)
                optionsList.value = tempArray
                // Only the first entry decides the mode: a "Credit Card", "Debit Card" or
                // "Cardless EMI" name shows the EMI options title and turns emiVisible on.
                if (tempArray.isNotEmpty() &&
                    (tempArray[0].bankName == "Credit Card" ||
                            tempArray[0].bankName == "Debit Card" ||
                            tempArray[0].bankName == "Cardless EMI")
                ) {
                    titleText.value = application.getString(R.string.payu_emi_options)
                    emiVisible.value = true
                    cardEmiFlag = false
                } else {
                    // Otherwise the first entry is treated as an EMIOption: a cardless type
                    // changes the title, and any other type keeps the all-banks title.
                    if (tempArray.isNotEmpty() && (tempArray[0] as EMIOption).emiType == EmiType.CARD_LESS) titleText.value =
                        application.getString(R.string.payu_cardless_emi_options)
                    emiVisible.value = false
                    cardEmiFlag = true
                }
                customNoteText.value = Utils.getCustomeNoteDetails(
                    PaymentType.EMI,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }

            else -> {
                // Other types show allBanksList unchanged, which may be null.
                optionsList.value = allBanksList
                customNoteText.value = Utils.getCustomeNoteDetails(
                    type,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }
        }
    }

    /**
     * Publishes the search query once it is longer than two characters, else clears it once.
     */
    fun onSearchQueryChanged(s: String?) {
        // The hint flag follows any non-empty text, even one or two characters that are not
        // published.
        searchHintVisible.value = !s.isNullOrEmpty()

        // Trace: "ab" publishes "" once; "abc" publishes "abc"; deleting back to "ab" publishes ""
        // again; a further "a" publishes nothing.
        if (s != null && s.length > 2) {
            searchCleared = false
            searchQuery.value = s
        } else if (!searchCleared) {
            searchCleared = true
            searchQuery.value = ""
        }
    }

    /**
     * Currency mode shows the full list as currencies, with the progress and currency flags on.
     */
    fun loadCurrencies() {
        emiVisible.value = true
        progressVisible.value = true
        dividerVisible.value = false
        currencyVisible.value = true
        optionsList.value = allBanksList
        titleText.value = application.getString(R.string.payu_available_currencies)
    }

}
