package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * The add-card form: the card's number, expiry, CVV and save flag, its BIN information, and when
 * it may be submitted. EMI forms build on it.
 */
open class CardViewModel(application: Application) : AndroidViewModel(application), OnCardBinInfoListener {

    @JvmField
    val application: Application = application

    var cardOption: CardOption = CardOption()
    var emiOption: EMIOption? = null
    var pan: String? = null

    var cardNumber: String = ""
    var expiryMonth: String? = null
    var expiryYear: String? = null
    var cvv: String? = null
    var saveCard: Boolean = false
    var cardBinInfo: CardBinInfo? = null

    val eligibleEmiTenuresLiveData = MutableLiveData<ArrayList<PaymentOption>>()
    var supportedBinList: ArrayList<String>? = null
    var cardSchemeName: String? = null

    val isSiFlowLiveData = MutableLiveData<Boolean>()
    val emiLoadingLiveData = MutableLiveData<Boolean>()
    val cardInputLiveData = MutableLiveData<Boolean>()
    val cardNumberHintLiveData = MutableLiveData<String>()
    val cardNumberTextLiveData = MutableLiveData<String?>()
    val cardBinVisibleLiveData = MutableLiveData<Boolean>()
    val cardBinTextLiveData = MutableLiveData<String?>()
    val cardImageLiveData = MutableLiveData<ImageDetails>()
    val emiOfferTextLiveData = MutableLiveData<String>()
    val offerAvailableLiveData = MutableLiveData<Boolean>()
    val submitEnabledLiveData = MutableLiveData<Boolean>()
    val cvvLengthLiveData = MutableLiveData<Int>()

    var isCardNumberValid = false
    var isBinLookupDone = false
    var isCardInfoStale = true
    var isPhoneNumberValid = true
    var isEligibleForEmi = true

    val isFormEnabled = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val sectionVisible = MutableLiveData<Boolean>()
    val emiNotEligibleVisible = MutableLiveData<Boolean>()
    val phoneVisible = MutableLiveData<Boolean>()
    val otpVisible = MutableLiveData<Boolean>()
    val otpExceeded = MutableLiveData<Boolean>()
    val eligibilityFailureVisible = MutableLiveData<Boolean>()
    val eligibilityFailed = MutableLiveData<Boolean>()
    val emiFlowDone = MutableLiveData<Boolean>()

    /** Submit is enabled once the card number is valid and its BIN information is current. */
    fun updateSubmitEnabled() {
        submitEnabledLiveData.value =
            isCardNumberValid && isBinLookupDone && !isCardInfoStale && isPhoneNumberValid && isEligibleForEmi
    }

    /** A new card number: Luhn-checked, and its BIN's information asked for when the BIN changed. */
    fun onCardNumberChanged(number: String) {
        cardNumber = number.replace(" ", "")
        isCardNumberValid = Utils.luhn(cardNumber)
        val bin = cardNumber.take(6)
        if (bin.length < 6) {
            isBinLookupDone = false
            cardBinInfo = null
            cardBinVisibleLiveData.value = false
        } else if (bin != cardBinInfo?.binNumber) {
            isCardInfoStale = true
            SdkUiInitializer.apiLayer?.getCardBinInfo(bin, this)
        }
        updateSubmitEnabled()
    }

    /** The BIN's information: the bank and scheme shown (or why the card is refused) and the CVV length. */
    override fun onCardBinInfo(cardBinInfo: CardBinInfo?) {
        cardBinInfo?.binNumber = cardNumber.take(6)
        this.cardBinInfo = cardBinInfo
        isBinLookupDone = cardBinInfo != null && cardBinInfo.message.isNullOrEmpty()
        isCardInfoStale = false
        cardBinVisibleLiveData.value = cardBinInfo != null
        cardBinTextLiveData.value = cardBinInfo?.message
            ?: listOfNotNull(cardBinInfo?.issuingBank, cardBinInfo?.cardScheme?.name).joinToString(" ")
        cvvLengthLiveData.value = Utils.getCvvInputLength(cardBinInfo?.cardScheme)
        updateSubmitEnabled()
        // A card from abroad is looked up (MCP) at once; a payment made while it runs waits for it.
        if (isBinLookupDone && cardBinInfo?.isDomestic == false) {
            populateCardOption(cardOption)
            SdkUiInitializer.apiLayer?.callLookupApi(cardOption, LookupProgressListener(this))
        }
    }

    /** Copies the form into the card option that is paid with. */
    fun populateCardOption(option: CardOption) {
        option.cardNumber = cardNumber.replace(" ", "")
        option.expiryMonth = expiryMonth
        option.expiryYear = expiryYear
        option.cvv = cvv
        option.shouldSaveCard = saveCard
        option.cardBinInfo = cardBinInfo
        option.paymentType = PaymentType.CARD
        option.additionalCharge = cardBinInfo?.additionalCharge
    }

    open fun onMakePayment() {
        populateCardOption(cardOption)
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(cardOption, null),
            ViewUtils.getToolbar(application, cardOption.additionalCharge)
        )
    }
}
