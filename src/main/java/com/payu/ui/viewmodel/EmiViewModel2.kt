/*
 * Drives the EMI payment form for one PaymentState, on top of the shared form state held by
 * EmiViewModel. On construction it reads the payment state and EMI option list from the parameter
 * map, then sets visibility, error and progress LiveData for that state variant. A valid phone
 * number starts an eligibility check on the first EMI option, with this object as the listener.
 * The result comes back through eligibilityDetails, which publishes tenures or error flags.
 * onMakePayment then copies the form values onto the selected EMI option and passes it to the API
 * layer as a payment model.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * EMI ViewModel that configures the form for the given PaymentState
 * and handles EMI eligibility results.
 */
class EmiViewModel2(
    application: Application,
    mParam: Map<String, Any>
) : EmiViewModel(application, mParam), VerifyServiceListener {

    // Payment state determines which EMI screen variant to render
    val paymentState: PaymentState? =
        mParam["paymentState"] as? PaymentState

    // Registered bank message (for mobile-based eligibility)
    val registeredBankMessage = MutableLiveData<String>()

    // EMI eligibility check in progress
    val eligibilityInProgress = MutableLiveData<Boolean>()

    // Section title
    val titleText = MutableLiveData<String>()

    // Selected card index and bank
    val selectedIndex = MutableLiveData<Int>()
    val showBankSelection = MutableLiveData<Boolean>()

    // Error messages
    val emiNotEligible = MutableLiveData<Boolean>()

    /**
     * Nullable so an eligible result can clear a message set by an earlier failure or by
     * configureForPaymentState.
     */
    val emiErrorMessage = MutableLiveData<String?>()

    // "Enter Details" text
    val enterDetailsText = MutableLiveData<String>()

    // EMI-specific: mobile eligibility state
    val eligibilityError = MutableLiveData<Boolean>()

    // Card number section - for CardnumTenureEligibility
    var emiCardNumberVisible = MutableLiveData<Boolean>()
    /**
     * Both card-section flags are set only in the CardnumTenureEligibility branch of
     * configureForPaymentState.
     */
    var bankLogoVisible = MutableLiveData<Boolean>()

    /**
     * Read trimmed in onMakePayment and copied onto the selected EMI option for every state.
     */
    var phoneNumber: String = ""

    /**
     * Raw input that fillCardDetails trims and copies onto the card option before payment.
     */
    var emiCardNumber: String = ""

    /**
     * emiList must be assigned before configureForPaymentState runs, because every state branch
     * reads emiList[0].
     */
    init {
        @Suppress("UNCHECKED_CAST")
        val list = mParam["emiList"] as ArrayList<PaymentOption>
        emiList = list

        configureForPaymentState()
    }

    /**
     * Fill card details for BIN lookup.
     */
    fun fillCardDetails(cardOption: CardOption) {
        // The trim predicate drops leading and trailing characters at or below a space, including
        // control characters, so " 4111 " becomes "4111".
        cardOption.cardNumber = emiCardNumber.trim { it <= ' ' }
        cardOption.paymentType = PaymentType.CARD
    }

    /**
     * Validate card number.
     */
    fun validateCardNumber(cardNumber: String) {
        val trimmedCardNumber = cardNumber.trim { it <= ' ' }
        isCardNumberValid = true
        // The checks short-circuit, so an empty string is rejected before either card-number check
        // runs.
        isCardNumberValid = (trimmedCardNumber.isNotEmpty()
                && Utils.isValidBajajcardNumber(trimmedCardNumber) && Utils.luhn(trimmedCardNumber))

        // BIN lookup is considered complete once the card number is validated
        isBinLookupDone = true

        // Reset stale flag - card info is now fresh
        isCardInfoStale = false

        // Recomputes the submit button state from the flags just updated, so it must follow them.
        updateSubmitEnabled()
    }

    /**
     * Validate phone number for mobile-based EMI and, when valid,
     * start the eligibility check for the first EMI option.
     */
    fun validatePhoneNumber(phone: String) {
        // Only the trimmed value is checked and stored, so surrounding spaces never fail
        // validation.
        val trimmedPhone = phone.trim { it <= ' ' }
        // The trimmed form is validated and stored on the option below.
        isPhoneNumberValid = trimmedPhone.isNotEmpty() && Utils.isValidPhoneNumber(trimmedPhone)

        if (isPhoneNumberValid) {
            // Auto-call eligibility check for EMI when user enters phone
            val emiOption = emiList[0] as? EMIOption
            if (emiOption != null) {
                emiOption.phoneNumber = trimmedPhone
                // Set before the call and cleared at the start of eligibilityDetails when the
                // result arrives.
                eligibilityInProgress.value = true
                SdkUiInitializer.apiLayer?.verifyEligibilityAPI(emiOption, this)
            }
        }

        updateSubmitEnabled()
    }

    /**
     * Configure UI based on PaymentState.
     */
    fun configureForPaymentState() {
        // Default state - enabled
        isFormEnabled.value = true
        showProgress.value = false
        // Default text, applied before the state switch, for states that set nothing else.
        enterDetailsText.value = application.getString(R.string.payu_enter_details)

        when (paymentState) {
            PaymentState.CardnumMobileTenureEligibility -> {
                // Card number visible, phone number visible, tenure visible
                sectionVisible.value = true
                // Pre-marked valid so the phone number does not block submission in this state.
                isPhoneNumberValid = true
                enterDetailsText.value = application.getString(R.string.payu_enter_details)
                // A list-wide eligibility precheck shows the not-eligible error up front, before
                // any API result arrives.
                if (!Utils.isEligibleForEMI(emiList)) {
                    emiNotEligibleVisible.value = true
                    emiNotEligible.value = true
                    emiErrorMessage.value = application.getString(R.string.payu_emi_not_eligible_error)
                }
                val emiOption = emiList[0] as? EMIOption
                if (emiOption != null) {
                    // Null and empty bin lists are both stored as null, so later code has only one
                    // "no bins" case to handle.
                    supportedBinList =
                        if (emiOption.supportedBins.isNullOrEmpty()) null else emiOption.supportedBins
                    // The bank name is placed into the "mobile number registered with bank"
                    // resource string.
                    registeredBankMessage.value = application.getString(
                        R.string.payu_mobile_number_registered_with_bank, emiOption.bankName
                    )
                }
            }

            PaymentState.MobilePanTenureEligibility -> {
                // Phone number, OTP section, PAN section, tenure
                sectionVisible.value = true
                isFormEnabled.value = true
                phoneVisible.value = true
                otpVisible.value = true
                otpExceeded.value = false
                // With no card entry in the PAN flow, the card-related checks are marked as passed
                // so they cannot block submit.
                isCardNumberValid = true // No card number in PAN flow
                isBinLookupDone = true
                isCardInfoStale = false
                enterDetailsText.value = application.getString(R.string.payu_enter_details)
                if (!Utils.isEligibleForEMI(emiList)) {
                    emiNotEligible.value = true
                    emiErrorMessage.value = application.getString(R.string.payu_emi_not_eligible_error)
                }
                val emiOption = emiList[0] as? EMIOption
                if (emiOption != null) {
                    supportedBinList =
                        if (emiOption.supportedBins.isNullOrEmpty()) null else emiOption.supportedBins
                    registeredBankMessage.value = application.getString(
                        R.string.payu_mobile_number_registered_with_bank, emiOption.bankName
                    )
                }
            }

            PaymentState.CardMobileTenureEligibility -> {
                // Card details, phone, tenure
                sectionVisible.value = true
                // This variant starts with the form disabled, unlike the default set above.
                isFormEnabled.value = false
                isPhoneNumberValid = true
                enterDetailsText.value = application.getString(R.string.payu_enter_details)
                if (!Utils.isEligibleForEMI(emiList)) {
                    emiNotEligibleVisible.value = true
                    emiNotEligible.value = true
                    eligibilityFailureVisible.value = true
                    emiErrorMessage.value = application.getString(R.string.payu_emi_not_eligible_error)
                }
                val emiOption = emiList[0] as? EMIOption
                if (emiOption != null) {
                    supportedBinList =
                        if (emiOption.supportedBins.isNullOrEmpty()) null else emiOption.supportedBins
                    registeredBankMessage.value = application.getString(
                        R.string.payu_mobile_number_registered_with_bank, emiOption.bankName
                    )
                }
            }

            // If the first option is not an EMIOption, the bin text becomes null and no logo image
            // is requested.
            PaymentState.CardnumTenureEligibility -> {
                // Card number + tenure only
                val emiOption = emiList[0] as? EMIOption
                emiCardNumberVisible.value = true
                bankLogoVisible.value = true
                cardNumberHintLiveData.value = application.getString(R.string.payu_emi_card_number)
                cardBinVisibleLiveData.value = true
                cardBinTextLiveData.value = emiOption?.bankName
                if (emiOption != null) {
                    // The image arrives asynchronously through the listener, which replaces
                    // cardImageLiveData whenever it is called.
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        ImageParam(emiOption, false, R.drawable.payu_wallet),
                        object : OnFetchImageListener {
                            override fun onImageGenerated(imageDetails: ImageDetails) {
                                cardImageLiveData.value = imageDetails
                            }
                        },
                    )
                }
            }

            else -> {
                // Other states need no extra configuration
            }
        }
    }

    /**
     * Handle eligibility result from API. Called via VerifyServiceListener.
     */
    override fun eligibilityDetails(apiResponse: ApiResponse) {
        // Cleared first so the progress indicator stops on both the eligible and the not-eligible
        // path.
        eligibilityInProgress.value = false

        // Check eligibility using existing util method
        val tenures = Utils.getEligibleEmiTenuresList(apiResponse.paymentOptionList)

        // A null or empty tenure list counts as not eligible; for example, a response with no
        // eligible tenures takes this branch.
        if (tenures == null || tenures.isEmpty()) {
            // Not eligible
            isEligibleForEmi = false
            eligibilityError.value = true
            emiNotEligibleVisible.value = true
            emiNotEligible.value = true
            eligibilityFailureVisible.value = true
            eligibilityFailed.value = true
            // The API message is shown when present; an empty message falls back to the generic
            // not-eligible string.
            emiErrorMessage.value = apiResponse.errorMessage.ifEmpty {
                application.getString(R.string.payu_emi_not_eligible_error)
            }
        } else {
            // Eligible
            isEligibleForEmi = true
            emiNotEligibleVisible.value = false
            emiNotEligible.value = false
            eligibilityFailureVisible.value = false
            eligibilityFailed.value = false
            emiErrorMessage.value = null
            // Tenures are published only on success; a failure leaves the previous list in place.
            eligibleEmiTenuresLiveData.value = tenures
        }

        // Runs after isEligibleForEmi changes so the submit state matches the new result.
        updateSubmitEnabled()
    }

    /**
     * Make payment - called by Fragment.
     */
    override fun onMakePayment() {
        // Handle different states
        when (paymentState) {
            // Card number and bin info come from emiCardNumber through fillCardDetails, not from
            // populateCardOption.
            PaymentState.CardnumTenureEligibility -> {
                fillCardDetails(cardOption)
                if (emiOption is CardOption) {
                    (emiOption as CardOption).cardNumber = cardOption.cardNumber
                }
                emiOption?.cardBinInfo = cardOption.cardBinInfo
                emiOption?.phoneNumber = phoneNumber.trim { it <= ' ' }
            }

            // The PAN flow copies only the phone number and the PAN; no card fields are copied.
            PaymentState.MobilePanTenureEligibility -> {
                emiOption?.phoneNumber = phoneNumber.trim { it <= ' ' }
                if (emiOption is EMIOption) {
                    (emiOption as EMIOption).panNumber = pan
                }
            }

            else -> {
                // Fills cardOption from the form first, so the field copies below read fresh
                // values.
                populateCardOption(cardOption)
                if (emiOption is CardOption) {
                    (emiOption as CardOption).cardNumber = cardOption.cardNumber
                }
                emiOption?.cardBinInfo = cardOption.cardBinInfo
                emiOption?.phoneNumber = phoneNumber.trim { it <= ' ' }
                if (emiOption is CardOption) {
                    (emiOption as CardOption).cvv = cardOption.cvv
                }
                if (emiOption is CardOption) {
                    (emiOption as CardOption).expiryMonth = cardOption.expiryMonth
                }
                if (emiOption is CardOption) {
                    (emiOption as CardOption).expiryYear = cardOption.expiryYear
                }
            }
        }

        // Build payment state for Activity handling
        val paymentFlowState = PaymentFlowState()
        // Carries the current state variant so the receiving side can tell which EMI flow produced
        // the payment.
        paymentFlowState.paymentState = paymentState

        // With no selected EMI option, no payment model is built and only emiFlowDone is
        // signalled.
        if (emiOption != null) {
            SdkUiInitializer.apiLayer?.updatePaymentState(
                Utils.getPaymentModel(emiOption, paymentFlowState),
                ViewUtils.getToolbar(application, (emiOption as? CardOption)?.additionalCharge)
            )
        } else {
            // No EMI option selected
            emiFlowDone.value = true
        }
    }
}
