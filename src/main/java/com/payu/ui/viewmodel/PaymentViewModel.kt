/*
 * Holds the state of a screen where the user enters a phone number or UPI ID for a wallet, UPI,
 * EMI or BNPL payment option, as LiveData fields the view observes. Construction reads a
 * PaymentModel from args, and configureOption sets the title, image, note, hint and input limits
 * from the payment type and state. As the user types, onInputChanged and handleUpiInput check the
 * text, filter UPI handle suggestions and may start an eligibility request through the API layer
 * with this object as listener. eligibilityDetails then turns the response into status text,
 * colors and whether Pay is enabled. updatePaymentDetails writes the final input into the option
 * and passes a new payment model on; previousInput, lastVerifiedInput and hasPreviousInput link
 * these calls.
 */
package com.payu.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * args must hold a PaymentModel under the key "paymentModel"; the casts in init throw if it is
 * missing or has another type.
 */
class PaymentViewModel(application: Application, args: Map<String, Any?>) : AndroidViewModel(application),
    VerifyServiceListener {

    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val hint = MutableLiveData<String>()
    val inputLength = MutableLiveData<Int>()
    val inputLimit = MutableLiveData<Int>()
    val isReady = MutableLiveData<Boolean>()
    val paymentImage = MutableLiveData<ImageDetails?>()
    val isPayEnabled = MutableLiveData<Boolean>()
    val isInputValid = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    val isVerified = MutableLiveData<Boolean>()
    val hasError = MutableLiveData<Boolean>()
    val isWalletType = MutableLiveData<Boolean>()
    /**
     * Holds either a color resource id or the config's primaryColor string (see updateSimStatus),
     * so observers must handle both kinds.
     */
    val textColor = MutableLiveData<Any>()
    val message = MutableLiveData<String>()
    /**
     * Always set to a color resource id in this class.
     */
    val messageColor = MutableLiveData<Int>()
    val showStatus = MutableLiveData<Boolean>()
    val showEligibility = MutableLiveData<Boolean>()
    val phoneNumber = MutableLiveData<String?>()
    var customNote = MutableLiveData<String?>()
    private val application = getApplication<Application>()
    val hasSiParams = MutableLiveData<Boolean>()
    val showSupported = MutableLiveData<Boolean>()
    val isNumberValid = MutableLiveData<Boolean>()
    var errorText = MutableLiveData<String?>()
    var pendingCount = MutableLiveData<Int>()
    val fullVpa = MutableLiveData<String>()
    /**
     * Full handle list copied from the UPI option in configureOption; filterHandles rebuilds
     * suggestions from it when the input is not a plain extension.
     */
    var upiHandles = ArrayList<String>()
    /**
     * Current suggestion matches, narrowed in place by filterHandles while the input only grows.
     */
    var filteredHandles = ArrayList<String>()
    /**
     * True while the flow state is MobileEligibility; onPhoneEntered clears it, and
     * updateSimStatus reads it to decide whether to show status.
     */
    var isMobileEligibility = false
    /**
     * Raw text last passed to verifyInput; eligibilityDetails compares it with previousInput to
     * decide whether to verify again.
     */
    var lastVerifiedInput: String = ""
    var suggestionsVisible = MutableLiveData<Boolean>()
    var inputCursor = MutableLiveData<Int>()
    var noPaymentOption = MutableLiveData<Boolean>()
    /**
     * Set by onInputChanged to the text it was just given, so after each call it holds the latest
     * field text.
     */
    var previousInput: String? = null
    var paymentOption: PaymentOption? = null
    var paymentType: PaymentType? = null
    var paymentFlowState: PaymentFlowState? = null
    /**
     * Full option list from the model; the EMI phone check reads its first entry rather than
     * paymentOption.
     */
    var paymentOptions: ArrayList<PaymentOption>? = null
    var isVerifying = false
    /**
     * Set by verifyPhoneNumber from the local number check and by eligibilityDetails from EMI and
     * BNPL responses.
     */
    var isEligible = false
    /**
     * False only during the first onInputChanged call; verifyPhoneNumber sends a request only when
     * it is true.
     */
    var hasPreviousInput = false

    init {
        paymentOption = (args["paymentModel"] as PaymentModel).paymentOption
        paymentType = paymentOption?.paymentType
        paymentFlowState = (args["paymentModel"] as PaymentModel).paymentFlowState
        paymentOptions = (args["paymentModel"] as PaymentModel).paymentOptionList
        // Must run after paymentFlowState is assigned, since it reads that field.
        updateMobileEligibility()
        // With a null option nothing is configured, so isReady, hint and the other fields stay
        // unset.
        paymentOption?.let {
            configureOption(it, paymentType, paymentFlowState?.paymentState)
        }
        checkSiParams()
    }

    /**
     * Returns the handles that start with the text from the last '@' on, including the '@' itself.
     * If the new input only extends a previous one that had an '@', the current matches are narrowed
     * further, since any match for the longer text is also a match for the shorter. For example,
     * going from "name@a" to "name@ab" narrows the list. Deleting text or editing earlier in the
     * string rebuilds the list from the full set. Input without '@' clears filteredHandles and
     * returns an empty list.
     */
    fun filterHandles(input: String, previousInput: String): ArrayList<String> {
        val filtered = ArrayList<String>()
        // atIndex is used only inside the '@' branch, so the -1 it returns for text without '@'
        // never reaches substring.
        val atIndex = input.lastIndexOf('@')
        if (input.contains("@")) {
            val afterAt = input.substring(atIndex)
            // Another rebuild case: going from "name" to "name@" starts from the full list,
            // because the previous text had no '@' and so no matching list was built from it.
            if (input.length < previousInput.length || !input.startsWith(previousInput) || !previousInput.contains('@')) {
                // Recalculate based on full list
                upiHandles.forEach { handle ->
                    if (handle.startsWith(afterAt)) {
                        filtered.add(handle)
                    }
                }
            } else {
                // Filter from current filtered list
                filteredHandles.forEach { handle ->
                    if (handle.startsWith(afterAt)) {
                        filtered.add(handle)
                    }
                }
            }
        }
        // Update stored filteredHandles
        filteredHandles.clear()
        filteredHandles.addAll(filtered)
        return filtered
    }

    fun updateMobileEligibility() {
        // Derived only from the flow state; call it again after paymentFlowState changes.
        isMobileEligibility = (paymentFlowState?.paymentState == PaymentState.MobileEligibility)
    }

    /**
     * The type picks the header, image and custom note, and the state separately picks the hint
     * and input sizes; the common resets between them run for every type, including unknown ones.
     */
    fun configureOption(paymentOption: PaymentOption?, type: PaymentType?, state: PaymentState?) {
        when (type) {
            PaymentType.WALLET -> {
                title.value = paymentOption?.bankName
                subtitle.value = paymentOption?.bankName

                // The image arrives through a callback; if apiLayer is null, no request is made
                // and paymentImage stays unset.
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(paymentOption, false, R.drawable.payu_wallet),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageDetails: ImageDetails) {
                            paymentImage.value = imageDetails
                        }
                    }
                )

                customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.WALLET,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )

                // otherParams must be a HashMap or the cast throws; the "TWID" bank code clears
                // hasError here, while other codes leave it as it was.
                paymentOption?.otherParams?.let {
                    val bankCode = (it as HashMap<*, *>)["bankCode"]
                    if (bankCode == "TWID") {
                        hasError.value = false
                    }
                }
            }

            PaymentType.UPI -> {
                // The option must be a UPIOption or the cast throws; both lists are appended to,
                // so configuring twice would hold each handle twice.
                upiHandles.addAll((paymentOption as UPIOption).upiHandles)
                filteredHandles.addAll(paymentOption.upiHandles)

                title.value = application.getString(R.string.payu_pay_by_upi_id)
                subtitle.value = ""
                phoneNumber.value = ""

                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(paymentOption, false, R.drawable.payu_bhim_upi),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageDetails: ImageDetails) {
                            paymentImage.value = imageDetails
                        }
                    }
                )

                customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.UPI,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }

            PaymentType.EMI -> {
                title.value = paymentOption?.bankName
                subtitle.value = paymentOption?.bankName

                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(paymentOption, false, R.drawable.payu_emi_zest_money),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageDetails: ImageDetails) {
                            paymentImage.value = imageDetails
                        }
                    }
                )
            }

            PaymentType.BNPL -> {
                title.value = "ENTER CREDENTIAL"
                subtitle.value = paymentOption?.bankName

                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(paymentOption, false, R.drawable.payu_wallet),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageDetails: ImageDetails) {
                            paymentImage.value = imageDetails
                        }
                    }
                )

                customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.BNPL,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }

            else -> {}
        }

        // Every configuration leaves Pay disabled and validation flags cleared until input is
        // checked or verified.
        isReady.value = true
        isPayEnabled.value = false
        errorText.value = null
        isNumberValid.value = false

        when (state) {
            PaymentState.MobileEligibility -> {
                inputLength.value = 2
                inputLimit.value = 10
                hint.value = Utils.phoneNumberLabel(type)
                // EMI names the bank from the option in its hint; all other types get the generic
                // phone number label.
                if (type == PaymentType.EMI) {
                    hint.value = application.getString(
                        R.string.payu_mobile_number_registered_with_bank,
                        paymentOption?.bankName
                    )
                } else {
                    hint.value = application.getString(R.string.payu_phone_number)
                }
            }

            // This state accepts either a UPI ID or a phone number, so the hint names both.
            PaymentState.VPAEligibility -> {
                inputLength.value = 32
                inputLimit.value = 100
                hint.value = application.getString(R.string.payu_upi_id_or_phone_number)

            }

            else -> {}
        }
    }

    /**
     * Callback from verifyEligibilityAPI; it branches on this view model's paymentType, not on
     * anything in the response. For wallet and UPI, a status that is neither true nor false hits
     * the empty else, so isLoading keeps its value.
     */
    override fun eligibilityDetails(apiResponse: ApiResponse) {
        when (paymentType) {
            PaymentType.WALLET -> {
                when (apiResponse.status) {
                    true -> {
                        hasError.value = false
                        isLoading.value = false
                        isVerified.value = true
                        showEligibility.value = true
                        message.value = apiResponse.successMessage
                        messageColor.value = R.color.payu_color_36b37e
                        isPayEnabled.value = true

                        // Analytics is logged only when the option has a bank code.
                        paymentOption?.bankCode?.let {
                            AnalyticsUtils.logVerify(application, "Verify", PaymentType.WALLET, it, true)
                        }
                    }

                    false -> {
                        showError(apiResponse.errorMessage)

                        paymentOption?.bankCode?.let {
                            AnalyticsUtils.logVerify(application, "Verify", PaymentType.WALLET, it, false)
                        }
                    }

                    else -> {}
                }
            }

            PaymentType.UPI -> {
                when (apiResponse.status) {
                    true -> {
                        hasError.value = false
                        isLoading.value = false
                        isVerified.value = true
                        showEligibility.value = true
                        message.value = apiResponse.successMessage
                        messageColor.value = R.color.payu_color_36b37e
                        isPayEnabled.value = true

                        AnalyticsUtils.logVerifyVpa(application, "Verify VPA", true)
                    }

                    false -> {
                        // With SI params set, a failed check shows the "VPA supported" message
                        // instead of the error text, still disables Pay, and logs no analytics.
                        if (Utils.SIParams != null) {
                            showSupported.value = true
                            message.value = application.getString(R.string.payu_vpa_supported_text)
                            showEligibility.value = true
                            hasError.value = true
                            isLoading.value = false
                            isVerified.value = false
                            isPayEnabled.value = false
                        } else {
                            showError(apiResponse.errorMessage)

                            AnalyticsUtils.logVerifyVpa(application, "Verify VPA", false)
                        }
                    }

                    else -> {}
                }

                // The result may belong to an older input: if the field changed to another UPI ID
                // while the request was running, the latest text is verified again so the status
                // shown matches the field (a phone number needs no check). verifyInput updates
                // lastVerifiedInput, so this stops once the two agree.
                val previous = previousInput
                if (previous != null && previous != lastVerifiedInput && previous.contains('@')) {
                    verifyInput(previous)
                }
                // Runs after both outcomes, so it replaces the red text color set by showError
                // with the neutral color.
                showStatus.value = true
                textColor.value = R.color.payu_color_338f9dbd
            }

            PaymentType.EMI -> {
                // Requires a non-null list whose first entry is an EMIOption, or the call throws;
                // when eligible, that returned option replaces paymentOption, so
                // updatePaymentDetails later sends it.
                if ((apiResponse.paymentOptionList?.get(0) as EMIOption).isEligible) {
                    showEligibility.value = false
                    isEligible = true
                    isPayEnabled.value = true
                    paymentOption = apiResponse.paymentOptionList?.get(0) as EMIOption
                } else {
                    showEligibility.value = true
                    message.value = application.getString(R.string.mobile_not_eligibile_error)
                    isEligible = false
                    isPayEnabled.value = false
                    textColor.value = R.color.design_default_color_error
                }
                hasError.value = false
                isLoading.value = false
            }

            PaymentType.BNPL -> {
                // Safe cast: if the first entry is not a BnplOption or its isEligible is null,
                // neither branch runs and only the loading and error flags are cleared.
                if ((apiResponse.paymentOptionList?.get(0) as? BnplOption)?.isEligible == true) {
                    showEligibility.value = false
                    messageColor.value = R.color.payu_color_36b37e
                    textColor.value = R.color.one_payu_colorPrimary
                    isPayEnabled.value = true

                    paymentOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(application, "Verify", PaymentType.BNPL, it, true)
                    }
                } else {
                    if ((apiResponse.paymentOptionList?.get(0) as? BnplOption)?.isEligible == false) {
                        showEligibility.value = true
                        message.value = application.getString(R.string.mobile_not_eligibile_error)

                        isEligible = false
                        isPayEnabled.value = false
                        textColor.value = R.color.payu_color_de350b
                        messageColor.value = R.color.payu_color_de350b

                        paymentOption?.bankCode?.let {
                            AnalyticsUtils.logVerify(application, "Verify", PaymentType.BNPL, it, false)
                        }
                    }
                }
                hasError.value = false
                isLoading.value = false
            }

            else -> {}
        }
    }

    /**
     * The trimmed input is stored on the option even when it fails the phone check. If the check
     * passes, a request is sent only when hasPreviousInput is true; on the first input the
     * option's own isEligible flag is used with no request. If the check fails, Pay stays disabled
     * and no status is shown.
     */
    fun verifyPhoneNumber(paymentOption: PaymentOption, input: String, eligibility: Boolean) {
        hasError.value = false
        isPayEnabled.value = false
        paymentOption.phoneNumber = input.trim()
        // The empty check is on the raw text; all-space input passes it and is then judged in
        // trimmed form by Utils.isValidPhoneNumber.
        isEligible = input.isNotEmpty() && input.trim().let { Utils.isValidPhoneNumber(it) }

        if (isEligible) {
            if (hasPreviousInput) {
                isLoading.value = true
                SdkUiInitializer.apiLayer?.verifyEligibilityAPI(paymentOption, this)
            } else {
                if (eligibility) {
                    isPayEnabled.value = true
                    textColor.value = R.color.one_payu_colorPrimary
                    showEligibility.value = false
                } else {
                    showEligibility.value = true
                    message.value = application.getString(R.string.mobile_not_eligibile_error)

                    isEligible = false
                    isPayEnabled.value = false
                    textColor.value = R.color.design_default_color_error
                }
            }
            showStatus.value = true
        }
    }

    // Replaces the handle after the last '@' of the previous input with the chosen suggestion
    fun buildFullVpa(suggestion: String) {
        // Suggestions start with '@', as filterHandles matches from the '@' on; e.g. previous
        // "john@o" and suggestion "@oksbi" give "john" + "@oksbi" = "john@oksbi".
        fullVpa.value =
            previousInput?.subSequence(0, previousInput?.lastIndexOf('@') ?: 0)
                .toString() + suggestion
    }

    /**
     * When SIM use is enabled, status shows only if the device supports a SIM and the flow is
     * still in MobileEligibility; the text color is the configured primary color string if one is
     * set, else the default resource. When disabled, status always shows in the neutral color.
     */
    fun updateSimStatus(simEnabled: Boolean) {
        if (simEnabled) {
            val simSupported = ViewUtils.isSimSupport(application) && isMobileEligibility
            if (simSupported) {
                showStatus.value = true
                isWalletType.value = (paymentType == PaymentType.WALLET)
            } else {
                showStatus.value = false
            }

            val color = SdkUiInitializer.apiLayer?.config?.primaryColor
            if (color.isNullOrEmpty()) {
                textColor.value = R.color.one_payu_colorPrimary
            } else {
                textColor.value = color
            }
        } else {
            showStatus.value = true
            textColor.value = R.color.payu_color_338f9dbd
        }
    }

    fun checkSiParams() {
        // Reads the shared Utils.SIParams once; later changes are not reflected until this is
        // called again.
        hasSiParams.value = Utils.SIParams != null
    }

    /**
     * Shared failure display: it also clears isLoading, so each failed check ends the loading
     * state and disables Pay.
     */
    fun showError(text: String) {
        hasError.value = true
        isLoading.value = false
        isVerified.value = false
        isPayEnabled.value = false
        showEligibility.value = true
        message.value = text
        messageColor.value = R.color.payu_color_de350b
        textColor.value = R.color.payu_color_de350b
    }

    fun handleUpiInput(input: String, previousInput: String) {
        val lastIndex = input.lastIndexOf('@')
        if (input.contains("@")) {
            val items = filterHandles(input, previousInput)
            // Suggestions hide when nothing matches; an exact match also hides them, because
            // verifyInput sets suggestionsVisible to false.
            suggestionsVisible.value = items.isNotEmpty()
            // Auto-verify if last chunk exactly matches one of the handles
            val afterAt = input.subSequence(lastIndex, input.length).toString()
            if (items.contains(afterAt)) {
                verifyInput(input)
                // Input without its last character
                val beforeAt = input.subSequence(0, input.length - 1).toString()
                // If the user is typing on from the previous input, move cursor to end
                if (beforeAt == previousInput || input.startsWith(previousInput)) {
                    inputCursor.value = input.length
                }
            }
        }
    }

    fun onInputChanged(input: String) {
        // Each change drops any earlier verification result and disables Pay; hasError starts true
        // and the branches below may clear it.
        isVerified.value = false
        hasError.value = true
        isPayEnabled.value = false
        showEligibility.value = false
        val previous = previousInput
        // previousInput is read before it is overwritten, so hasPreviousInput becomes true from
        // the second call on.
        hasPreviousInput = previous != null
        previousInput = input

        when (paymentFlowState?.paymentState) {
            PaymentState.MobileEligibility -> {
                when (paymentType) {
                    PaymentType.WALLET -> {
                        val options = paymentOption?.otherParams as? HashMap<*, *>
                        // The "TWID" bank code enables Pay straight from a valid number, with no
                        // request (verifyInput also skips it); other wallets only mark the input
                        // valid.
                        if (options?.get("bankCode") == "TWID") {
                            isPayEnabled.value =
                                Utils.isValidPhoneNumber(input)
                        } else {
                            isInputValid.value =
                                Utils.isValidPhoneNumber(input)
                        }
                    }

                    PaymentType.EMI -> {
                        // A null list skips the check, but an empty list makes get(0) throw.
                        val option = paymentOptions?.get(0)
                        if (option is EMIOption) {
                            verifyPhoneNumber(option, input, option.isEligible)
                        }
                    }

                    PaymentType.BNPL -> {
                        val option = paymentOption
                        if (option is BnplOption) {
                            verifyPhoneNumber(option, input, option.isEligible)
                        }
                    }

                    else -> {}
                }
            }

            PaymentState.VPAEligibility -> {
                // With SI params, any non-blank text counts as valid and a blue info message is
                // shown instead of error handling.
                if (Utils.SIParams != null) {
                    isInputValid.value = input.trim().isNotEmpty()
                    message.value = application.getString(R.string.payu_vpa_supported_text)
                    showEligibility.value = true
                    messageColor.value = R.color.payu_color_0065ff
                    suggestionsVisible.value = input.contains('@')
                } else {
                    // e.g. "john@ok" gives hasError true, suggestions shown and isNumberValid
                    // false; a ten-digit number gives hasError false, isNumberValid from
                    // Utils.isValidNumber, and Pay enabled if Utils.isValidPhoneNumber accepts it.
                    hasError.value = false
                    if (input.trim().isNotEmpty()) {
                        errorText.value = ""
                        hasError.value = input.contains('@')
                        isInputValid.value = input.contains('@')
                        isNumberValid.value = !input.contains('@') && Utils.isValidNumber(input)
                        suggestionsVisible.value = input.contains('@')

                        if (Utils.isValidPhoneNumber(input)) {
                            isPayEnabled.value = true
                        }
                    } else {
                        isNumberValid.value = false
                    }
                    // These run after the branch and override it, so the final isInputValid is
                    // just "text is not blank".
                    suggestionsVisible.value = input.contains('@')
                    isInputValid.value = input.trim().isNotEmpty()
                }
            }

            else -> {}
        }
    }

    /**
     * The trimmed input goes into the option for its type, then a new payment model and a toolbar
     * built from the option's additional charge go to the API layer. Each type branch casts the
     * option and throws on a mismatched type; a null option sets noPaymentOption instead.
     */
    fun updatePaymentDetails(input: String) {
        val cleared = input.trim()

        val option = paymentOption
        if (option != null) {
            when (paymentType) {
                PaymentType.WALLET -> {
                    (option as WalletOption).phoneNumber = cleared
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(option, paymentFlowState),
                        ViewUtils.getToolbar(
                            application,
                            option.additionalCharge
                        )
                    )
                }

                PaymentType.UPI -> {
                    (option as UPIOption).apply {
                        // The '@' test uses the raw input; without '@' the text is sent as a phone
                        // number and otherParams is replaced by a new fixed map.
                        if (input.contains('@')) {
                            vpa = cleared
                        } else {
                            otherParams = hashMapOf(
                                "bankCode" to "TEZOMNI",
                                "pg" to "UPI"
                            )
                            phoneNumber = cleared
                        }
                    }
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(option, paymentFlowState),
                        ViewUtils.getToolbar(
                            application,
                            option.additionalCharge
                        )
                    )
                }

                PaymentType.EMI -> {
                    (option as EMIOption).phoneNumber = cleared
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(option, paymentFlowState),
                        ViewUtils.getToolbar(
                            application,
                            option.additionalCharge
                        )
                    )
                }

                PaymentType.BNPL -> {
                    // Unlike the other branches, the state is updated only when
                    // Utils.getPaymentModel returns a non-null model.
                    paymentOption?.phoneNumber = cleared
                    paymentOption?.let {
                        Utils.getPaymentModel(it, paymentFlowState)?.let { model ->
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                model,
                                ViewUtils.getToolbar(
                                    application,
                                    paymentOption?.additionalCharge
                                )
                            )
                        }
                    }
                }

                else -> {}
            }
        } else {
            noPaymentOption.value = true
        }
    }

    fun onPhoneEntered(phone: String) {
        isMobileEligibility = false
        // Keeps only the last ten characters after trimming, e.g. " +1 5550001234 " becomes
        // "5550001234"; the value was just set, so the !! below reads a non-null string.
        phoneNumber.value = phone.trim().takeLast(10)
        verifyInput(phoneNumber.value!!)
    }

    fun verifyInput(input: String) {
        // Recorded before the blank check, so blank input still counts as verified and ends the
        // re-check in eligibilityDetails.
        lastVerifiedInput = input
        suggestionsVisible.value = false
        val clean = input.trim()
        if (clean.isEmpty()) return
        when (paymentType) {
            PaymentType.UPI -> {
                // An invalid VPA is reported locally and no request is sent.
                if (Utils.isValidVPA(clean)) {
                    isLoading.value = true
                    hasError.value = false
                    val option = (paymentOption as UPIOption).apply {
                        vpa = clean
                    }
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(option, this)
                } else {
                    showError(application.getString(R.string.payu_invalid_vpa))

                    AnalyticsUtils.logVerifyVpa(application, "Verify VPA", false)
                }
            }

            PaymentType.BNPL -> {
                isLoading.value = true
                hasError.value = false
                paymentOption?.phoneNumber = clean
                paymentOption?.let {
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(it, this)
                }
            }

            PaymentType.WALLET -> {
                val options = paymentOption?.otherParams as? HashMap<*, *>
                // Wallets with the "TWID" bank code send no request; only the suggestions are
                // hidden. EMI and other types also fall through without a request.
                if (options?.get("bankCode") != "TWID") {
                    isLoading.value = true
                    hasError.value = false
                    val option = (paymentOption as WalletOption).apply {
                        phoneNumber = clean
                    }
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(option, this)
                }
            }

            else -> {}
        }
    }
}
