/*
 * Extends the card payment view model for EMI. The emiList from the parameter map drives the
 * card-number hint, the supported bins, the custom note and an offer check. On payment, the
 * entered card details are copied onto emiOption before moving to the tenure-eligibility state.
 * emiList is set before init runs, because Kotlin runs property initializers and init blocks in
 * declaration order.
 */
package com.payu.ui.viewmodel

import android.app.Application
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

open class EmiViewModel(application: Application, mParam: Map<String, Any>) :
    CardViewModel(application) {
    /**
     * Requires an ArrayList under "emiList"; a missing key makes this cast throw.
     */
    var emiList: ArrayList<PaymentOption> = mParam["emiList"] as ArrayList<PaymentOption>

    fun updateEmiList(emiList: ArrayList<PaymentOption>) {
        this.emiList = emiList
    }

    init {
        loadEmiDetails()
    }

    fun loadEmiDetails() {
        val eligibleTenureList = Utils.getEligibleEmiTenuresList(emiList)
        // Eligible tenures replace emiList only when the result is non-empty; otherwise the
        // original list stays.
        if (eligibleTenureList != null && eligibleTenureList.isNotEmpty()) {
            emiList = eligibleTenureList
            eligibleEmiTenuresLiveData.value = eligibleTenureList
        }

        isSiFlowLiveData.value = Utils.SIParams != null
        emiLoadingLiveData.value = false

        // emiList must hold at least one entry; a first entry that is not an EMIOption leaves the
        // bins, scheme and hint unset.
        val firstOption = emiList[0] as? EMIOption
        if (firstOption != null) {
            supportedBinList = firstOption.supportedBins
            cardSchemeName = firstOption.bankShortName
            val hint = "${firstOption.bankName} ${application.getString(R.string.payu_card_number)}"
            cardNumberHintLiveData.value = hint
        }

        // Custom note for EMI payments
        val paymentType = PaymentType.EMI

        val customTitle = SdkUiInitializer.apiLayer?.config?.customNoteDetails

        // The custom EMI note is published through the card-number text LiveData.
        cardNumberTextLiveData.value = Utils.getCustomeNoteDetails(paymentType, customTitle)

        // Check for offer
        val bankCode =
            Utils.getValueFromPaymentOption("bankCode", firstOption?.otherParams as? HashMap<String, Any?>) as String?

        if (bankCode == "ZESTMON") {
            emiOfferTextLiveData.value = bankCode
            offerAvailableLiveData.value = Utils.isOfferAvailable(bankCode, paymentType)
        }
    }

    override fun onMakePayment() {
        populateCardOption(cardOption)

        // The local copy reads the inherited property once for the block below.
        val emiOption = emiOption
        emiOption?.apply {
            cardNumber = cardOption.cardNumber
            expiryMonth = cardOption.expiryMonth
            expiryYear = cardOption.expiryYear
            cvv = cardOption.cvv
            cardBinInfo = cardOption.cardBinInfo
            shouldSaveCard = cardOption.shouldSaveCard

            val builder = PaymentFlowState()
            builder.paymentState = PaymentState.CardTenureEligibility

            SdkUiInitializer.apiLayer?.updatePaymentState(
                Utils.getPaymentModel(this, builder),
                ViewUtils.getToolbar(application,this.additionalCharge)
            )
        }

        // Analytics are logged even when emiOption is null and no state update was sent.
        AnalyticsUtils.logSaveCard(application, "L4 EMI")

        val otherPaymentOption = PaymentOption()
        otherPaymentOption.paymentType = PaymentType.EMI

        AnalyticsUtils.logMakePaymentEvent(application, otherPaymentOption)
    }
}
