/*
 * Drives a checkout screen by turning callbacks into LiveData values that the views observe. It is
 * the listener for the API layer from SdkUiInitializer, receiving fetched payment options, hash
 * requests and payment results, and it publishes the fragment to load, the bottom-sheet layout and
 * the formatted amount. Fetched options arrive through onQuickOptionsFetched and
 * onMoreOptionsFetched. The second builds the header and starts the global vault lookup, whose
 * result joins the quick options through addGlobalVaultOption. User picks go through
 * onModeSelected, handleMoreOption and showSheetForOption, and end in updatePaymentState or
 * loadNextState. Results come back through the payment and verification callbacks, which store
 * paymentResponse and report through notifyPaymentStatus.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.HashGenerationListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.listeners.V2BaseTransactionListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.DrawableType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.otpparser.OtpParser
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.PaymentStatus
import com.payu.ui.model.models.QuickOptionsModel
import com.payu.ui.model.models.SnackBarModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.NBDetailsFragment
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.view.fragments.PaymentOptionListFragment
import com.payu.ui.view.fragments.SavedCardsFragment
import com.payu.ui.view.fragments.WalletFragment
import java.util.Stack

class CheckoutViewModel(application: Application) : AndroidViewModel(application), OnFetchPaymentOptionsListener,
    PayUHashGenerationListener, BaseTransactionListener,
    OnEmiDetailsListener, OnCardBinInfoListener, V2BaseTransactionListener,
    OnFetchOffersDetailsListener, OnFetchImageListener, PaymentVerificationListener {

    /**
     * Started by verifyOtp for each submitted OTP and cancelled when that verify request fails;
     * what happens when it finishes is up to VerifyOtpTimer.
     */
    var verifyOtpTimer: CountDownTimer? = null
    /**
     * Last success or failure response. While it is null, notifyPaymentStatus reports a cancel
     * instead, and nothing here clears it after a report.
     */
    var paymentResponse: Any? = null
    /**
     * Option behind the open bottom sheet. showSheetForOption sets it, and resetSheetState and
     * showCancelConfirmation clear it.
     */
    var selectedOption: PaymentOption? = null
    /**
     * The show* flags record which bottom sheet is current. The sheet methods below switch them,
     * and resetSheetState and showCancelConfirmation read them before acting.
     */
    var showOfferDetails: Boolean = false
    var showWalletSheet: Boolean = false
    var showSavedCardSheet: Boolean = false
    var showCancelConfirmation: Boolean = false
    var showBankSheet: Boolean = false
    var showUseOfferSheet = false
    var showGlobalVaultSheet = false
    var emiRequested: Boolean = false
    /**
     * When true, resetSheetState leaves the shown amount alone even if a saved-card or bank sheet
     * was open.
     */
    var sheetPending: Boolean = false
    var showL1Sheet: Boolean = false
    /**
     * When non-null, onMoreOptionsFetched asks the API layer to verify a payment once the options
     * are handled.
     */
    var resumeBundle: Bundle? = null
    /**
     * Modes from the last onMoreOptionsFetched. Its size decides three things: whether back press
     * asks for confirmation one entry early, whether single L1_OPTION and NEFTRTGS options skip
     * the sheet, and whether addGlobalVaultOption publishes anything.
     */
    var moreOptionsList: ArrayList<PaymentMode>? = null
    val logTag = CheckoutViewModel::class.java.simpleName
    var resendOtpTimer: CountDownTimer? = null
    /**
     * The charge fields are kept as decimal strings. updateAmount fills them from a charge and its
     * percentage. resetAmount puts the first three back to "0.0" and leaves chargepercent as it
     * was.
     */
    var additionalCharge = "0.0"
    var baseamount = "0.0"
    var taxamount = "0.0"
    var chargepercent = "0.0"
    /**
     * Quick options as last published. handleMoreOption, showPaymentOptionsFragment and
     * addGlobalVaultOption read its current value.
     */
    var quickOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    var sodexoOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>>()
    var moreOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    var fragmentLiveData = MutableLiveData<FragmentModel>()
    var progressLiveData = MutableLiveData<Boolean>()
    var amountLiveData = MutableLiveData<String>()
    var merchantNameLiveData = MutableLiveData<String>()
    val merchantLogoLiveData = MutableLiveData<ImageDetails?>()
    /**
     * Layout of the bottom sheet to show; the sheet methods set it after switching the flags.
     */
    val layoutResLiveData = MutableLiveData<Int>()
    val errorLiveData = MutableLiveData<ErrorResponse>()
    /**
     * Set to true when checkout hands a result, a cancel or an error to the checkout listener, as
     * in exitCheckout, notifyPaymentStatus and onError.
     */
    val processingDoneLiveData = MutableLiveData<Boolean>()
    val initLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val statusLiveData = MutableLiveData<Boolean>()
    val hideKeyboardLiveData = MutableLiveData<Boolean>()
    val sodexoCardLiveData = MutableLiveData<SodexoCardOption>()
    val savedCardLiveData = MutableLiveData<SavedCardOption>()
    val exitFlowLiveData = MutableLiveData<Boolean>()
    val snackBarLiveData = MutableLiveData<SnackBarModel>()
    val globalVaultLoading = MutableLiveData<Boolean>()
    var tooltipLiveData = MutableLiveData<ToolTipModel>()
    var overlayVisibleLiveData = MutableLiveData<Boolean>()
    var navigationStopped = MutableLiveData<Boolean>()
    var backLiveData = MutableLiveData<Boolean>()
    var textLiveData = MutableLiveData<String>()
    val refreshLiveData = MutableLiveData<Boolean>()
    var globalVaultModesLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    var noTokenLiveData= MutableLiveData<Boolean>()
    var globalVaultReadyLiveData= MutableLiveData<Boolean>()
    /**
     * Replaced only by the onQuickOptionsFetched branch where every option is of a filtered-out
     * type; the other branch publishes through quickOptionsLiveData alone.
     */
    var quickOptionsList: ArrayList<PaymentMode> = ArrayList()
    var globalVaultSheetLiveData = MutableLiveData<Boolean>()
    val termsLiveData = MutableLiveData<Boolean>()
    val selectedOptionLiveData = MutableLiveData<PaymentOption>()
    val indexLiveData = MutableLiveData<Int>()
    val cvvCompleteLiveData = MutableLiveData<Boolean>()


    /**
     * Set from a successful OTP verification, then stored with the mobile number through Utils.
     */
    var userToken = ""
    /**
     * Sent as "uuid" when verifying an OTP, and as "merchantid" when listing vault options with a
     * token.
     */
    var merchantId = ""
    var attemptCounter = 0
    /**
     * OTP verifications left. verifyOtp lowers it before each request and puts it back to 3 once
     * it reaches 0 on one of the counted error codes.
     */
    var otpAttemptsLeft = 3
    var phoneNumber: String? = null
    val hideTooltipLiveData = MutableLiveData<Boolean>()
    var otpErrorLiveData = MutableLiveData<String>()
    val resendEnabledLiveData = MutableLiveData<Boolean>()
    var otpVerifiedLiveData = MutableLiveData<Boolean>()
    var loaderLiveData = MutableLiveData<Boolean>()
    var timerTextLiveData = MutableLiveData<String>()
    var resendTextLiveData = MutableLiveData<String>()
    var resendCountLiveData = MutableLiveData<Int>()
    var verifyCountLiveData = MutableLiveData<Int>()
    var selectedIndex: Int = -1
    @JvmField
    val application: Application = application
    /**
     * Maps a hash name to the listener waiting for that hash. generateHash and generateV2Hash add
     * entries, and onHashGenerated removes the one it answers.
     */
    var hashListeners = HashMap<String?, HashGenerationListener>()
    var otpParser: OtpParser? = null
    var headerSummaryLiveData = MutableLiveData<String>()
    var siSupportedLiveData = MutableLiveData<Boolean>()
    val cvvLengthLiveData = MutableLiveData<Int>()
    val statusMessageLiveData = MutableLiveData<String>()
    var timerLiveData = MutableLiveData<Long>()
    val resendLiveData = MutableLiveData<Boolean>()
    val loadingFlagLiveData = MutableLiveData<Boolean>()
    /**
     * One-off snack messages wrapped in Event, such as the retry and unknown-status texts set
     * below.
     */
    var snackMessageLiveData = MutableLiveData<Event<String>>()


    val transactionIdLiveData = MutableLiveData<String>()
    val offersFetchedLiveData = MutableLiveData<Boolean>()
    var dataReadyLiveData = MutableLiveData<Boolean>()

    var otpFlowLiveData = MutableLiveData<Boolean>()
    var walletFlowLiveData = MutableLiveData<Boolean>()
    var upiFlowLiveData = MutableLiveData<Boolean>()
    var emiFlowLiveData = MutableLiveData<Boolean>()
    val otpExceededLiveData = MutableLiveData<Boolean>()
    val tokenFetchingLiveData = MutableLiveData<Boolean>()
    val quickOptionsEmptyLiveData = MutableLiveData<Boolean>()
    val payAgainLiveData = MutableLiveData<Event<Boolean>>()
    val hideBottomBarLiveData = MutableLiveData<Boolean>()
    val hideHomeButtonLiveData = MutableLiveData<Boolean>()
    val appBarExpandedLiveData = MutableLiveData<Boolean>()
    val showExitSheet = MutableLiveData<Boolean>()
    val showOrderDetails = MutableLiveData<Boolean>()
    val showOfferSheet = MutableLiveData<Boolean>()
    val showPayByOfferSheet = MutableLiveData<Boolean>()
    val showManageSheet = MutableLiveData<Boolean>()
    val offerTextVisible = MutableLiveData<Boolean>()
    val cvvBackgroundLiveData = MutableLiveData<Int>()
    val phoneErrorLiveData = MutableLiveData<String>()
    val managePaymentOptionsLiveData = MutableLiveData<Boolean>()
    var isOrderDetailsSheet = false
    var isManageSheet = false
    var isInternationalCard = false

    init {
        // Read once at creation; the safe calls give null when the API layer, its params or the
        // phone are missing.
        phoneNumber = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.phone
    }

    fun clearPhoneNumber() {
        phoneNumber = null
    }

    /** Fetches the payment options again, as after the global vault's user logged out. */
    fun refreshCheckout() {
        // The fetch reports back to this view model, so both option callbacks run again and
        // rebuild the header and lists.
        SdkUiInitializer.getApiLayer()?.fetchPaymentOptions(this)
    }

    /**
     * Passing false changes nothing; only true switches the flags and posts the layout.
     */
    fun setUseOfferSheetVisible(isVisible: Boolean) {
        if (isVisible) {
            showUseOfferSheet = true
            showGlobalVaultSheet = false
            showBankSheet = false
            showSavedCardSheet = false
            showCancelConfirmation = false
            showWalletSheet = false
            showOfferDetails = false
            showL1Sheet = false
            layoutResLiveData.setValue(R.layout.bottom_sheet_use_offer)
        }
    }


    fun resetSheetState() {
        // The flags are read before they are cleared, because whether the amount is reset depends
        // on which sheet was open. showUseOfferSheet, showGlobalVaultSheet and showL1Sheet are
        // left as they are.
        if ((showSavedCardSheet || showBankSheet) && !sheetPending) {
            resetAmount(false)
        }
        selectedOption = null
        showSavedCardSheet = false
        showCancelConfirmation = false
        showBankSheet = false
        showWalletSheet = false
        showOfferDetails = false
    }

    fun onModeSelected(paymentMode: PaymentMode) {
        // Only CARD, SODEXO and CLOSED_LOOP_WALLET quick modes react here. Each uses the first
        // entry of optionDetail, and any other type is ignored.
        when (paymentMode.getType()) {
            PaymentType.CARD -> {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, "Saved Card", "Quick Options", paymentMode.isOfferAvailable)
                showSheetForOption(paymentMode.getType(), if(paymentMode.optionDetail==null) null else paymentMode.optionDetail!![0])
            }

            PaymentType.SODEXO -> {
                val option = (if(paymentMode.optionDetail==null) null else paymentMode.optionDetail!![0]) as SodexoCardOption
                // A fetched status of 0 requests the balance with this view model as the callback.
                // A status of 1 opens the card sheet. Any other value does nothing.
                when (option.getFetchedStatus()) {
                    0 -> SdkUiInitializer.getApiLayer()?.getBalanceFromSodexo(this)
                    1 -> showSheetForOption(paymentMode.getType(), option)
                }
            }

            PaymentType.CLOSED_LOOP_WALLET -> {
                val option = (if(paymentMode.optionDetail==null) null else paymentMode.optionDetail!![0]) as SodexoCardOption
                // Only an unfetched wallet acts. The balance call needs both the phone from the
                // payment params and the wallet identifier, and it is skipped when either is null.
                if (option.getFetchedStatus() == 0) {
                    SdkUiInitializer.getApiLayer()?.payUPaymentParams?.phone?.let {
                        InternalConfig.getWalletIdentifier()
                            ?.let { walletIdentifier ->
                                SdkUiInitializer.getApiLayer()
                                    ?.getBalanceForClosedLoopWallet(walletIdentifier, it, "PAY", this)
                            }
                    }
                }
            }

            else -> {}
        }
    }


    /**
     * Copies one loading flag into three LiveData, so every observer of them sees the same state.
     */
    fun setLoadingState(isLoading: Boolean) {
        globalVaultLoading.value = (isLoading)
        resendLiveData.setValue(isLoading)
        loadingFlagLiveData.setValue(isLoading)
    }

    /**
     * Only switches flags. Callers post the layout themselves, as showSheetForOption does for CARD
     * and SODEXO.
     */
    fun resetForSavedCardSheet() {
        showSavedCardSheet = true
        showCancelConfirmation = false
        showBankSheet = false
        showWalletSheet = false
        showOfferDetails = false
        showUseOfferSheet = false
        showGlobalVaultSheet = false
        showL1Sheet = false
    }

    /**
     * Clears any exceeded-OTP state and stops a running resend timer before the vault sheet opens,
     * so the sheet starts a fresh OTP flow. The sheet flag is posted rather than set, so observers
     * receive it on the main thread.
     */
    fun showGlobalVaultSheet() {
        otpExceededLiveData.setValue(false)
        resendOtpTimer?.cancel()
        showSavedCardSheet = false
        showCancelConfirmation = false
        showBankSheet = false
        showUseOfferSheet = false
        showWalletSheet = false
        showOfferDetails = false
        showL1Sheet = false
        showGlobalVaultSheet = true
        layoutResLiveData.setValue(R.layout.globalvault_bottomsheet)
        globalVaultSheetLiveData.postValue(true)
    }

    fun showOfferDetails() {
        // Asks the view to hide the keyboard before switching to the offer details layout.
        hideKeyboardLiveData.setValue(true)
        showSavedCardSheet = false
        showCancelConfirmation = false
        showBankSheet = false
        showUseOfferSheet = false
        showWalletSheet = false
        showGlobalVaultSheet = false
        showL1Sheet = false
        showOfferDetails = true
        layoutResLiveData.setValue(R.layout.layout_offer_details)
    }

    /** Opens the sheet that manages the vault's session (change number, log out, manage the saved options). */
    fun showManageSheet() {
        // isOrderDetailsSheet and isManageSheet sit beside the show* flags and mark which of these
        // two sheets is current.
        showSavedCardSheet = false
        showCancelConfirmation = false
        showBankSheet = false
        isOrderDetailsSheet = false
        showOfferDetails = false
        showUseOfferSheet = false
        showGlobalVaultSheet = false
        isManageSheet = true
        layoutResLiveData.setValue(R.layout.bottom_sheet_manage_vault)
    }

    fun checkGlobalVaultToken() {
        // The stored token is a pair: the first part is the user token and the second the mobile
        // number, as loadGlobalVaultWithToken uses them. With no user token the view is told there
        // is none and the vault is not ready; otherwise the vault list is loaded with the token.
        val token = Utils.getGlobalVaultStoredUserToken(application)
        if (token.first.isNullOrEmpty()) {
            noTokenLiveData.setValue(true)
            globalVaultReadyLiveData.setValue(false)
        } else {
            loadGlobalVaultWithToken(Utils.getGlobalVaultStoredUserToken(application))
        }
    }

    fun showGlobalVaultResendOTPTimer() {
        Log.d(logTag, "showGlobalVaultResendOTPTimer")
        // The started timer is kept so that showGlobalVaultSheet, a successful verification and
        // the attempts-exceeded path can cancel it.
        resendOtpTimer = ResendOtpTimer(30000L, this).start()
    }

    /**
     * Builds the end of the SI header from the billing amount, an interval part and a cycle part;
     * billingInterval must be non-null unless isAdHoc is true. With interval 3 the parts are
     * "every 3 " and the converted cycle plus "s ". With interval 1 (or less) they are "" and
     * "every " plus the cycle and a space. Ad hoc gives two empty parts.
     */
    fun buildSiHeader(
        siParams: PayUSIParams, billingInterval: Int?, isAdHoc: Boolean
    ): String {
        val amount =
            application.getString(R.string.amount_with_rupee_symbol, siParams.billingAmount)
        val interval = if (isAdHoc || billingInterval!! <= 1) "" else "every $billingInterval "
        val cycle = if (isAdHoc) "" else if (billingInterval!! <= 1) "every " + Utils.convertBillingCycle(
            siParams.billingCycle
        ) + " " else Utils.convertBillingCycle(
            siParams.billingCycle
        ) + if (billingInterval > 1) "s " else " "
        return application.getString(
            R.string.payu_si_header_summary_end,
            amount,
            interval,
            cycle
        )
    }

    /**
     * Lists vault options without a user token, sending the amount and mobile number only when
     * present. Both callbacks end in addGlobalVaultOption, so the unlock entry can still be
     * offered when the request fails.
     */
    fun fetchGlobalVaultOptions() {
        val hashMap = HashMap<String, String>()
        val amount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount
        amount?.let { hashMap["amount"] = it }
        val phone = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.phone
        phone?.let { hashMap["mobileNumber"] = it }
        SdkUiInitializer.getApiLayer()?.fetchQuickPay(GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST,
            hashMap,
            object : OnGVQuickPayListener {
                override fun onSuccess(responseMap: Any) {
                    Log.d(logTag, "GLOBAL_VAULT_LIST_SUCCESS $responseMap")
                    // The listener hands back Any; this path expects a QuickOptionsModel and uses
                    // only its recommended list.
                    val quickOptionsModel = responseMap as QuickOptionsModel
                    addGlobalVaultOption(quickOptionsModel.recommendedOptionsList)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    // On failure a fresh model stands in for the response, and its recommended
                    // list is what reaches addGlobalVaultOption.
                    val quickOptionsModel = QuickOptionsModel()
                    addGlobalVaultOption(quickOptionsModel.recommendedOptionsList)
                }
            })
    }

    fun handleBackPress(
        backStackEntryCount: Int,
        tag: String?,
        fragmentStack: Stack<FragmentModel?>
    ) {
        // Works with the count after this press. A count of 1 becomes 0 and asks to confirm the
        // cancel. With a single more-options mode, a count of 2 becomes 1 and also asks.
        var backPressCount = backStackEntryCount
        backPressCount -= 1
        if (backPressCount == 0 || (moreOptionsList != null && moreOptionsList!!.size == 1 && backPressCount == 1)) {
            showCancelConfirmation(fragmentStack)
        } else {
            when {
                // The L1 fragment's tag asks for confirmation, a top fragment with its own handler
                // gets the press, a result fragment swallows it, and anything else leaves the
                // flow.
                tag.equals("PaymentOptionFragment", true) -> {
                    showCancelConfirmation(fragmentStack)
                }

                // Delegation is checked before the ResultFragment tag, so a top entry with a
                // handler gets the press whatever the tag is.
                !fragmentStack.isEmpty() && fragmentStack.peek()?.handleBackPress != null -> {
                    fragmentStack.peek()?.handleBackPress?.onBackPressed()
                }

                tag.equals("ResultFragment", true) -> {
                }

                else -> {
                    // Leaving the flow does several things before signalling exit: it puts back
                    // the full amount, stops navigation, hides the keyboard and unregisters the
                    // network receiver.
                    ViewUtils.dismissSnackBar()
                    resetAmount(false)
                    navigationStopped.value = (true)
                    hideKeyboardLiveData.value = (true)
                    NetworkManager.unRegisterReceiver(application)
                    exitFlowLiveData.setValue(true)
                }
            }
        }
    }

    /**
     * Clears emiRequested so later errors go to the checkout listener again (see onError). A
     * single entry is treated as a group and its nested optionList is shown. Several entries are
     * shown as they are. An empty list or an empty nested list shows nothing.
     */
    override fun emiDetailsReceived(emiList: ArrayList<PaymentOption>) {
        emiRequested = false
        if (emiList.isNotEmpty()) {
            if (emiList.size == 1) {
                val paymentOption: PaymentOption = emiList[0]
                val emiOptions: ArrayList<PaymentOption>? = paymentOption.optionList
                if (emiOptions != null && emiOptions.size > 0) {
                    showPaymentOptionsFragment(emiOptions, PaymentType.EMI)
                }
            } else {
                if (emiList.size > 0) {
                    showPaymentOptionsFragment(emiList, PaymentType.EMI)
                }
            }
        }
    }

    fun initOtpParser(activity: ComponentActivity) {
        // Calls lifeCycleOnDestroy on whatever instance getInstance returns for this activity,
        // then keeps what a second getInstance call returns.
        if (OtpParser.getInstance(activity) != null) {
            OtpParser.getInstance(activity)!!.lifeCycleOnDestroy()
        }
        otpParser = OtpParser.getInstance(activity)
    }

    /**
     * Fragment changes in this class go through here, so an open snack bar is dismissed first.
     * Tags passed in, such as "PaymentOptionFragment", are the strings handleBackPress compares.
     */
    fun loadFragment(fragment: Fragment, tag: String?) {
        ViewUtils.dismissSnackBar()
        val fragmentModel = FragmentModel()
        fragmentModel.fragment = fragment
        fragmentModel.tag = tag
        fragmentLiveData.setValue(fragmentModel)
    }

    /**
     * Registers the caller's listener under the map's "hashName" value, or under a null key if
     * that value is absent, and forwards the request to the checkout listener with this view model
     * as the one to answer. onHashGenerated finds the listener by the key of the returned map, so
     * that key must match the hash name.
     */
    override fun generateHash(
        valueMap: HashMap<String?, String?>,
        hashGenerationListener: HashGenerationListener
    ) {
        hashListeners[valueMap["hashName"]] = hashGenerationListener
        SdkUiInitializer.getCheckoutProListener()?.generateHash(valueMap, this)
    }

    override fun generateV2Hash(
        valueMap: HashMap<String?, String?>,
        hashGenerationListener: HashGenerationListener
    ) {
        // Unlike generateHash, a listener is registered only under a non-null hash name; the
        // request is forwarded either way.
        if (valueMap.containsKey("hashName") && valueMap["hashName"] != null) {
            hashListeners[valueMap["hashName"]] = hashGenerationListener
        }

        SdkUiInitializer.getCheckoutProListener()?.generateHash(valueMap, this)
    }

    fun showPaymentOptions(paymentMode: PaymentMode) {
        // Looks up this mode's type in moreOptionsList and opens the list only when at least one
        // option is found.
        val paymentOptionList =
            Utils.getPaymentOptionList(moreOptionsList, paymentMode.type)
        if (paymentOptionList != null && paymentOptionList.size > 0) {
            showPaymentOptionsFragment(paymentOptionList, paymentMode.type)
        }
    }

    fun showPaymentOptionsFragment(
        paymentOptionList: ArrayList<PaymentOption>,
        paymentType: PaymentType?
    ) {
        // paymentType must be non-null. When Utils.isEnachPayment holds, the shown amount is reset
        // to the formatted zero before the list opens.
        if (Utils.isEnachPayment(paymentType!!)) {
            updateAmount(null, null, true)
        }

        // Saved options of the same type from the quick options go in as savedBanksList, beside
        // the full list.
        val savedBanksList =
            Utils.getSavedOptionsList(quickOptionsLiveData.value, paymentType)

        val paymentOptionFragment: Fragment = PaymentOptionListFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList("savedBanksList", savedBanksList)
        bundle.putParcelableArrayList("allBanksList", paymentOptionList)
        bundle.putSerializable("paymentType", paymentType)
        paymentOptionFragment.setArguments(bundle)
        loadFragment(paymentOptionFragment, null)
    }



    fun exitCheckout(fragmentStack: Stack<FragmentModel?>?) {
        ViewUtils.dismissSnackBar()
        // Pops only the top entry of the stack, if there is one, then reports a cancel with false,
        // marks processing done and logs the back-button event.
        if (fragmentStack != null && !fragmentStack.isEmpty()) {
            fragmentStack.pop()
        }
        SdkUiInitializer.getCheckoutProListener()?.onPaymentCancel(false)
        processingDoneLiveData.setValue(true)
        AnalyticsUtils.logBackButtonClickEvent(application, "Checkout Back Button", "L1 Checkout Screen", true)
    }

    fun notifyPaymentStatus(paymentStatus: PaymentStatus) {
        // Processing is marked done first. With a stored response, only SUCCESS and FAILED reach
        // the checkout listener, so CANCELLED reports nothing. Without a stored response, any
        // status is reported as a cancel with true, unlike exitCheckout's false.
        processingDoneLiveData.value = true
        val response = paymentResponse
        if (response != null) {
            if (paymentStatus == PaymentStatus.SUCCESS) {
                SdkUiInitializer.getCheckoutProListener()?.onPaymentSuccess(response)
            } else if (paymentStatus == PaymentStatus.FAILED) {
                SdkUiInitializer.getCheckoutProListener()?.onPaymentFailure(response)
            }
        } else {
            SdkUiInitializer.getCheckoutProListener()?.onPaymentCancel(true)
        }
    }

    override fun loadNextState(fragment: Fragment?) {
        // A null fragment is ignored; any other fragment loads under the "DynamicFragment" tag.
        if (fragment != null) {
            loadFragment(fragment, "DynamicFragment")
        }
    }

    override fun loadRetryPaymentOption(
        quickOptionsListForRetry: ArrayList<PaymentMode>?,
        moreOptionListForRetry: ArrayList<PaymentMode>?
    ) {
        // Replays both option callbacks with the retry lists; onMoreOptionsFetched rebuilds the
        // header, which also loads the L1 fragment. The L1 fragment is then loaded once more and
        // the payment-failed message is shown.
        onQuickOptionsFetched(quickOptionsListForRetry, false)
        onMoreOptionsFetched(moreOptionListForRetry)
        loadFragment(PaymentOptionFragment(), "PaymentOptionFragment")
        snackMessageLiveData.value = (Event(application.getString(R.string.payu_payment_failed_error)))
        // The closed-loop wallet balance is requested again, but only when both the phone and the
        // wallet identifier are known.
        SdkUiInitializer.getApiLayer()?.payUPaymentParams?.phone?.let {
            InternalConfig.getWalletIdentifier()?.let { walletIdentifier ->
                SdkUiInitializer.getApiLayer()
                    ?.getBalanceForClosedLoopWallet(walletIdentifier, it, "PAY", this)
            }
        }
    }


    fun updateAmount(additionalCharge: Double? = null, chargeper: Double? = null, reset: Boolean = false) {
        // reset wins over any charge and shows the formatted zero. A null or zero charge falls
        // back to resetAmount(false).
        if (reset) {
            amountLiveData.value =
                (Utils.getFormattedAmount(0.0, application))
        } else if (additionalCharge != null && additionalCharge != 0.0) {
            this.additionalCharge = additionalCharge.toString()
            chargepercent = chargeper.toString()
            val params = SdkUiInitializer.getApiLayer()?.payUPaymentParams
            val originalAmount = params?.amount?.toDouble()
            // The charge is split using its percentage. With amount "100", charge 11.8 and
            // chargeper 18, the base is 11.8 / 1.18, about 10.0, and the tax is the rest, about
            // 1.8.
            val baseAmount: Double? = if (chargeper != null) additionalCharge.div(1 + chargeper.div(100)) else null
            baseamount = baseAmount.toString()
            // The tax is computed from the string just stored, so it matches what baseamount now
            // holds.
            val taxAmt = additionalCharge.minus(baseamount.toDouble())
            taxamount = taxAmt.toString()
            var netAmount: Double? = null
            if (originalAmount != null) {
                // The whole charge, base plus tax, is added to the original amount: 100 + 11.8
                // shows 111.8. If the params or amount are missing, null is passed to the
                // formatter.
                netAmount = originalAmount + this.additionalCharge.toDouble()
            }
            amountLiveData.value =
                (Utils.getFormattedAmount(netAmount, application))
        } else {
            resetAmount(false)
        }
    }

    fun resetAmount(isNull: Boolean) {
        additionalCharge = "0.0"
        baseamount = "0.0"
        taxamount = "0.0"
        // isNull true shows the formatted zero. false shows the original amount, or whatever
        // getFormattedAmount makes of null when the amount is missing or not a number.
        if (isNull) {
            amountLiveData.value =
                (Utils.getFormattedAmount(0.0, application))
        } else {
            amountLiveData.value =
                (Utils.getFormattedAmount(SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull(), application))
        }
    }

    override fun onCardBinInfo(cardBinInfo: CardBinInfo?) {
        // A null bin info is treated as SI not supported.
        if (cardBinInfo == null) {
            siSupportedLiveData.value = false
        } else {
            siSupportedLiveData.value = cardBinInfo.isSiSupported
        }
    }

    fun setupCheckoutHeader() {
        // Loads the L1 fragment, then fills the amount, the merchant name cut to at most 25
        // characters, and the logo when both the config and its logo resource are set.
        loadFragment(PaymentOptionFragment(), "PaymentOptionFragment")
        amountLiveData.value =
            (Utils.getFormattedAmount(
                SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull(),
                application
            ))
        merchantNameLiveData.value=
            (application.getString(
                R.string.pay_merchant,
                SdkUiInitializer.getApiLayer()?.config?.merchantName?.take(25)
            ))
        if (SdkUiInitializer.getApiLayer()?.config != null) {
            val merchantLogo=SdkUiInitializer.getApiLayer()?.config?.merchantLogo?.let {
                AppCompatResources.getDrawable(application, it) }

            merchantLogoLiveData.value = (merchantLogo?.let { ImageDetails(DrawableType.PictureDrawable,
                it
            ) })

        }
        val params = SdkUiInitializer.getApiLayer()?.payUPaymentParams
        val siParams = params?.payUSIParams
        // When Utils.isCustomeNoteCategoryNull returns true, the custom note becomes the summary
        // whether or not SI params exist. With neither SI params nor a note, the summary is left
        // as it was.
        val hasHeaderNote = Utils.isCustomeNoteCategoryNull(
            SdkUiInitializer.getApiLayer()?.config?.customNoteDetails
        )
        if (siParams != null) {
            val billingRule: Int? = siParams.billingInterval
            // ONCE and ADHOC cycles are treated as ad hoc, so buildSiHeader adds no interval or
            // cycle text for them.
            val isAdHocPayment = siParams.billingCycle == PayUBillingCycle.ONCE ||
                    siParams.billingCycle == PayUBillingCycle.ADHOC
            if(!hasHeaderNote){
                if (siParams.isFreeTrial) headerSummaryLiveData.value=(application.getString(R.string.payu_si_header_summary_start_with_free_trial) + " " + buildSiHeader(
                    siParams,
                    billingRule,
                    isAdHocPayment
                ))
                else headerSummaryLiveData.value=(String.format(
                    application.getString(R.string.payu_si_header_summary_start_without_free_trial),
                    amountLiveData.getValue()
                ) + " " + buildSiHeader(siParams, billingRule, isAdHocPayment))
            } else{
                headerSummaryLiveData.value=(Utils.getCustomNote())
            }
        }else if(hasHeaderNote){
            headerSummaryLiveData.value=(Utils.getCustomNote())
        }
        // Set last, after the header values are filled in.
        dataReadyLiveData.setValue(true)
    }

    fun proceedWithOption(option: PaymentOption) {
        hideKeyboardLiveData.value = true
        globalVaultLoading.value = true
        var additionalCharge: Double? = null
        // Saved cards and SODEXO cards take the charge from their bin info; other options carry it
        // themselves. The charge goes into the toolbar, and the model carries no flow state.
        if(option is SavedCardOption || option is SodexoCardOption) {
            additionalCharge = option.cardBinInfo?.additionalCharge
        }else {
            additionalCharge = option.additionalCharge
        }

        SdkUiInitializer.getApiLayer()
            ?.updatePaymentState(Utils.getPaymentModel(option, null), ViewUtils.getToolbar(application, additionalCharge))
    }

    fun showSheetForOption(type: PaymentType?, option: PaymentOption?) {
        // Does nothing when type or option is null. Otherwise the option is kept in
        // selectedOption; CARD, L1_OPTION, NEFTRTGS and SODEXO get a sheet layout, and other types
        // only keep the selection.
        if (type == null || option == null) return
        selectedOption = option
        Log.d(logTag, "bottom sheet type$type")

        when (type) {
            PaymentType.CARD -> {
                resetForSavedCardSheet()
                layoutResLiveData.value=(R.layout.bottom_sheet_saved_card)
            }

            PaymentType.L1_OPTION, PaymentType.NEFTRTGS -> {
                showBankSheet = true
                showSavedCardSheet = false
                showCancelConfirmation = false
                showWalletSheet = false
                showOfferDetails = false
                showUseOfferSheet = false
                showGlobalVaultSheet = false
                showL1Sheet = false
                layoutResLiveData.value=(R.layout.bottom_sheet_bank)
            }

            PaymentType.SODEXO -> {
                resetForSavedCardSheet()
                layoutResLiveData.value=(R.layout.bottom_sheet_sodexo_card)
            }

            else -> {}
        }
    }

    override fun onError(errorResponse: ErrorResponse) {
        // emiRequested decides where the error goes. During an EMI request it becomes a snack bar,
        // or nothing when the message is empty, and checkout continues. Otherwise processing ends
        // and the checkout listener gets the error.
        if (emiRequested) {
            emiRequested = false
            if (!errorResponse.errorMessage.isNullOrEmpty()) {
                snackBarLiveData.value = (SnackBarModel(
                    errorResponse.errorMessage, R.drawable.payu_emi
                ))
            }
        } else {
            processingDoneLiveData.value=(true)
            SdkUiInitializer.getCheckoutProListener()?.onError(errorResponse)
        }
    }

    override fun onFetchOffersDetailsResponse() {
        offersFetchedLiveData.setValue(true)
    }

    override fun onHashGenerated(hashMap: HashMap<String?, String?>) {
        var hashName: String? = ""
        // An empty map raises an error with an empty name and is not forwarded.
        if (hashMap.isEmpty()) {
            emitHashError("")
        } else {
            // Each null or empty value raises an error naming its key, and the map is still handed
            // on. The listener used is the one registered under the last key iterated; with a
            // single entry, that is its key.
            for ((key, value) in hashMap) {
                hashName = key
                if (value == null || value.isEmpty()) {
                    emitHashError(key)
                }
            }

            // The listener becomes the SDK's base listener before it is called, and its entry is
            // then removed so it answers once.
            SdkUiInitializer.setBaseHashGenerationListener(hashListeners[hashName])
            SdkUiInitializer.getBaseHashGenerationListener()
                ?.onHashGenerated(hashMap)
            hashListeners.remove(hashName)
        }
    }

    override fun onImageGenerated(result: ImageDetails) {
        // postValue lets this callback arrive from any thread.
        merchantLogoLiveData.postValue(result)
    }

    override fun onMoreOptionsFetched(morePaymentOptions: ArrayList<PaymentMode>?) {
        // The header is built first, then the list is stored. moreOptionsList must be set before
        // fetchGlobalVaultOptions, since addGlobalVaultOption publishes only when it is non-empty.
        // The token-less vault fetch runs only when no user token is stored.
        setupCheckoutHeader()
        moreOptionsList = morePaymentOptions
        val token = Utils.getGlobalVaultStoredUserToken(application)
        if (token.first.isNullOrEmpty()) fetchGlobalVaultOptions()
        if (morePaymentOptions.isNullOrEmpty()) {
            moreOptionsLiveData.value = null
        } else {
            // The API layer must exist here. A single mode skips the L1 list: with an enforced
            // state and exactly one option, it goes straight to loadNextState with that state;
            // otherwise it is handled as if it were picked from more options.
            val enforceState = SdkUiInitializer.getApiLayer()!!.getEnforcedState()
            if (morePaymentOptions.size == 1) {
                if (enforceState != null && morePaymentOptions[0].optionDetail!!.size == 1) {
                    val paymentModel = PaymentModel()
                    val paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = enforceState
                    paymentModel.paymentFlowState = paymentFlowState
                    paymentModel.paymentOption = moreOptionsList!![0].optionDetail!![0]
                    loadNextState(paymentModel)
                } else {
                    handleMoreOption(morePaymentOptions[0])
                }
            } else {
                moreOptionsLiveData.value = morePaymentOptions
            }
        }
        if (resumeBundle != null) {
            // Runs after the options are handled, whenever a resume bundle has been set.
            SdkUiInitializer.getApiLayer()?.verifyPayment(this)
        }
    }

    override fun onPaymentCancel() {
        notifyPaymentStatus(PaymentStatus.CANCELLED)
    }


    override fun onPaymentFailure(response: Any) {
        // The response is stored before notifying, because notifyPaymentStatus reads it; the
        // transaction id is saved afterwards.
        paymentResponse = response
        notifyPaymentStatus(PaymentStatus.FAILED)
        saveTransactionId(response)
    }

    override fun onPaymentSuccess(response: Any) {
        paymentResponse = response
        notifyPaymentStatus(PaymentStatus.SUCCESS)
        saveTransactionId(response)
    }
    override fun onPaymentVerificationFailed(response: Any?) {
        // A null response is ignored, so no status is reported.
        if (response != null) {
            onPaymentFailure(response)
        }
    }

    @Throws(org.json.JSONException::class)
    override fun onPaymentVerificationPending(errorResponse: ErrorResponse) {
        val apiLayer = SdkUiInitializer.getApiLayer()
        if (apiLayer != null) {
            val retryCount = apiLayer.retryCount
            if (retryCount > 0) {
                snackMessageLiveData.value =
                    Event(application.getString(R.string.unknown_status_error_message))
                SdkUiInitializer.getApiLayer()?.retryCount = retryCount - 1
            } else {
                val param = HashMap<String, Any?>()
                val mResponse = org.json.JSONObject()
                mResponse.put("error_code", errorResponse.errorCode.toString())
                mResponse.put("Error_Message", errorResponse.errorMessage)
                param["payuResponse"] = mResponse
                param["merchantResponse"]=null
                onPaymentFailure(param)
            }
        }
    }

    override fun onPaymentVerificationSuccess(response: Any?) {
        if (response != null) {
            onPaymentSuccess(response)
        }
    }

    override fun onQuickOptionsFetched(
        quickPayOptions: ArrayList<PaymentMode>?,
        shouldAuthenticate: Boolean
    ) {
        // No options: null is published and a stored vault token is checked for.
        if (quickPayOptions == null || quickPayOptions.size == 0) {
            quickOptionsLiveData.value = null
            checkGlobalVaultToken()
        } else {
            val filteredList = quickPayOptions.filter { paymentMode: PaymentMode ->
                paymentMode.type != PaymentType.SODEXO && paymentMode.type != PaymentType.CLOSED_LOOP_WALLET
            }
            // When every option is SODEXO or CLOSED_LOOP_WALLET, the token is checked as well and
            // the list is published as it is.
            if (filteredList.isEmpty() && quickPayOptions.isNotEmpty()) {
                checkGlobalVaultToken()
                quickOptionsLiveData.value = quickPayOptions
                quickOptionsList = quickPayOptions
            } else {
                val quickOptionsModel = QuickOptionsModel()
                quickOptionsModel.quickOptionsList = quickPayOptions
                quickOptionsModel.shouldAuthenticate = (shouldAuthenticate)
                quickOptionsLiveData.value = quickOptionsModel.quickOptionsList
                // In the mixed case the whole list is published, and the SODEXO options are split
                // out only when any exist.
                val sodexoOptions = quickOptionsModel.quickOptionsList?.let {
                    Utils.getSodexoPaymentOptionList(it)
                }
                if (!sodexoOptions.isNullOrEmpty()) {
                    sodexoOptionsLiveData.value = sodexoOptions
                }
            }
        }
    }

    fun saveTransactionId(extras: Any?) {
        // Runs only when ads are enabled and the extras are a HashMap with a response entry; an id
        // found there goes to transactionIdLiveData. The JSONObject constructor throws
        // JSONException when the entry's text is not a JSON object.
        if (InternalConfig.isAdsEnabled() && extras != null && extras is HashMap<*, *>) {
            // The response may be a JSON string or an already built JSON object
            val payuResponse = extras["payuResponse"]
            if (payuResponse != null) {
                val merchantResponse = org.json.JSONObject(payuResponse.toString())
                if (merchantResponse.has("id") && merchantResponse.optString("id")!=null) transactionIdLiveData.value =
                    merchantResponse.optString("id")
            }
        }
    }

    fun emitHashError(method: String?) {
        val errorResponse = ErrorResponse()
        // The message begins with the given name, so an empty name gives a leading space.
        errorResponse.errorMessage = method + " " + application.getString(R.string.payu_hash_cannot_be_null_or_empty)
        errorLiveData.value = errorResponse
    }

    fun verifyOtp(mobileNumber: String,otp:String) {
        Log.v("verify_attempt_counter ","verify_attempt_counter $otpAttemptsLeft")
        // Returns without a request once the attempts are used up.
        if (otpAttemptsLeft== 0){
            return
        }
        otpAttemptsLeft--
        val hashMap = HashMap<String, String>()
        hashMap["mobileNumber"] = mobileNumber
        hashMap["otp"] = otp
        hashMap["uuid"] = merchantId

        verifyOtpTimer=VerifyOtpTimer(30000L,this).start()
        SdkUiInitializer.getApiLayer()?.fetchQuickPay(GlobalVaultAPIsCommand.VERIFY_OTP, hashMap, object : OnGVQuickPayListener {
            override fun onError(errorResponse: ErrorResponse) {
                verifyOtpTimer?.cancel()
                AnalyticsUtils.logOtpSubmission(application, "OTP Authentication Final Status", "Failed")
                AnalyticsUtils.logOtpSubmissionForKibana(application, "OTP Authentication Final Status", "Failed")
                // Codes 106 and 107 are the counted cases. Starting from 3, if the third
                // submission gets one of them the count is 0: it goes back to 3, the vault sheet
                // closes and the exceeded state is posted. With attempts left, the same codes show
                // how many remain. Other errors show a generic message.
                if(errorResponse.errorCode== 107 || errorResponse.errorCode == 106){
                    if (otpAttemptsLeft == 0) {
                        Log.d(logTag, "VERIFY_OTP_ATTEMPT_EXCEED")
                        otpAttemptsLeft = 3
                        globalVaultSheetLiveData.postValue(false)
                        otpExceededLiveData.postValue(true)
                        resendOtpTimer?.cancel()
                        return
                    }
                    else{
                        Log.d(logTag, "VERIFY_OTP_INCORRECT")
                        // postValue lets this callback arrive off the main thread.
                        otpErrorLiveData.postValue(application.resources.getString(R.string.payu_otp_attempts,""+otpAttemptsLeft))
                        return
                    }
                }
                Log.d(logTag, "VERIFY_OTP_FAILURE")
                otpErrorLiveData.postValue(application.resources.getString(R.string.payu_couldnt_fetch_details))
            }
            override fun onSuccess(responseMap: Any) {
                Log.d(logTag, "GV_VERIFY_OTP_SUCCESS")
                resendOtpTimer?.cancel()
                // The success payload is the user-token string. It is stored with the number so
                // checkGlobalVaultToken finds it later, and the resend timer stops.
                userToken = responseMap as String
                Utils.storeGlobalVaultUserToken(application, userToken, mobileNumber)
                otpVerifiedLiveData.value = (true)
            }
        })
    }

    fun addGlobalVaultOption(recommendedOptionsList: ArrayList<PaymentMode>?) {
        // Builds a list that may start with a synthetic unlock entry, followed by the recommended
        // options. The unlock entry is one empty PaymentOption flagged as a global vault mode.
        val list = ArrayList<PaymentMode>()
        val globalVaultPaymentModesInfo = PaymentMode()
        globalVaultPaymentModesInfo.name = application.getString(R.string.unlock_saved_option)
        globalVaultPaymentModesInfo.l1OptionSubText= application.getString(R.string.view_your_saved)
        val paymentOptionList: ArrayList<PaymentOption> = ArrayList()
        paymentOptionList.add(PaymentOption())
        globalVaultPaymentModesInfo.optionDetail = paymentOptionList
        globalVaultPaymentModesInfo.isGlobalVaultPaymentMode = true
        val quickOptions = quickOptionsLiveData.value
        // No quick options, or only Sodexo / closed loop wallet ones
        val isSodexoOnly = quickOptions.isNullOrEmpty() ||
                (quickOptions.size == 1 && quickOptions[0].type == PaymentType.SODEXO) ||
                (quickOptions.size == 1 && quickOptions[0].type == PaymentType.CLOSED_LOOP_WALLET) ||
                (quickOptions.size == 2 && quickOptions[0].type == PaymentType.CLOSED_LOOP_WALLET &&
                        quickOptions[1].type == PaymentType.SODEXO)
        // The unlock entry is added only when the quick options are empty or of the types listed
        // above, no user token is stored, and quick pay is enabled.
        if(isSodexoOnly && Utils.getGlobalVaultStoredUserToken(application).first.isNullOrEmpty() && InternalConfig.quickPayEnabled){
            list.add(globalVaultPaymentModesInfo)
        }
        recommendedOptionsList?.let { list.addAll(it) }
        // Nothing is published while moreOptionsList is null or empty, which is why
        // onMoreOptionsFetched stores it before fetching.
        if(!moreOptionsList.isNullOrEmpty()){
            globalVaultModesLiveData.value = (list)
        }
    }

    /**
     * token.first is the user token and token.second the mobile number. On success both loading
     * flags are cleared; quick options or null are published with the empty flag, and recommended
     * options go through addGlobalVaultOption or are published as null. On error everything is
     * published as empty. Both paths end by marking the vault ready.
     */
    fun loadGlobalVaultWithToken(token: Pair<String, String>) {
        globalVaultLoading.value = (true)
        tokenFetchingLiveData.value = (true)
        val hashMap = HashMap<String, String?>()
        hashMap["userToken"] = token.first
        hashMap["merchantid"] = merchantId
        hashMap["amount"] = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount
        hashMap["mobileNumber"] = token.second
        SdkUiInitializer.getApiLayer()?.fetchQuickPay(
            GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST,
            hashMap,
            object : OnGVQuickPayListener {
                override fun onSuccess(responseMap: Any) {
                    Log.d(logTag, "GLOBAL_VAULT_LIST_SUCCESS $responseMap")
                    globalVaultLoading.value = (false)
                    tokenFetchingLiveData.value = (false)
                    val quickOptionsModel = responseMap as QuickOptionsModel
                    if (quickOptionsModel.quickOptionsList.isNullOrEmpty()) {
                        quickOptionsEmptyLiveData.value = (true)
                        quickOptionsLiveData.value = (null)
                    } else{
                        quickOptionsEmptyLiveData.value = (false)
                        quickOptionsLiveData.value = (quickOptionsModel.quickOptionsList)
                    }
                    if(quickOptionsModel.recommendedOptionsList.isNullOrEmpty()){
                        globalVaultModesLiveData.value =(null)

                    } else{
                        addGlobalVaultOption(quickOptionsModel.recommendedOptionsList)
                    }
                    globalVaultReadyLiveData.value= (true)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    quickOptionsEmptyLiveData.value = (true)
                    globalVaultModesLiveData.value = (null)
                    quickOptionsLiveData.value = (null)
                    globalVaultReadyLiveData.value = (true)
                }
            })
    }


    override fun setWebViewProperties(webView: WebView?, bank: Any?) {
        // Passes the WebView straight to the checkout listener; nothing happens when there is no
        // listener.
        SdkUiInitializer.getCheckoutProListener()?.setWebViewProperties(webView, bank)
    }

    override fun showLoaderScreen(showLoader: Boolean) {
        loaderLiveData.value=(showLoader)
    }

    override fun showProgressDialog(showDialog: Boolean) {
        progressLiveData.setValue(showDialog)
    }


    fun handleMoreOption(paymentMode: PaymentMode) {
        // emiRequested is cleared first, so only an EMI pick leaves it set for onError and
        // emiDetailsReceived.
        emiRequested = false
        when (paymentMode.getType()) {
            PaymentType.CARD -> {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, "Cards", "More Options", paymentMode.isOfferAvailable)
                // The saved list opens only when some quick option is a card other than a SODEXO
                // one. The whole quick list is passed and the add-card button stays visible;
                // otherwise the add-card screen opens.
                if(quickOptionsLiveData.value!=null && quickOptionsLiveData.value!!.isNotEmpty() && Utils.isNonSodexoCardPresent(
                        quickOptionsLiveData.value)){
                    val savedCardsList = quickOptionsLiveData.value
                    val paymentOptionFragment: Fragment = SavedCardsFragment()
                    val arguments = Bundle()
                    arguments.putParcelableArrayList("PayUSavedCards", savedCardsList)
                    arguments.putBoolean("should_hide_add_card", false)
                    paymentOptionFragment.arguments = arguments
                    loadFragment(paymentOptionFragment, null)
                } else{
                    loadFragment(AddCardFragment(), null)
                }
            }

            PaymentType.NB, PaymentType.WALLET -> {
                val option = if(paymentMode.type== PaymentType.NB) "NETBANKING" else "Wallet"
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, option, "More Options", paymentMode.isOfferAvailable)
                // The list opens only when moreOptionsList holds an option of this type.
                val paymentOption = Utils.getPaymentOptionFromModeList(moreOptionsList, paymentMode.type)
                if(paymentOption!=null) showPaymentOptions(paymentMode)
            }
            PaymentType.BNPL -> {
                val paymentOption = Utils.getPaymentOptionFromModeList(moreOptionsList, paymentMode.type)
                if (paymentOption != null) {
                    showPaymentOptions(paymentMode)
                }
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, "BNPL", "More Options", paymentMode.isOfferAvailable)
            }

            PaymentType.EMI -> {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, "EMI", "More Options", paymentMode.isOfferAvailable)
                // Set before the request, so an EMI error shows as a snack bar instead of ending
                // checkout.
                emiRequested = true
                SdkUiInitializer.getApiLayer()?.emiDetails(this@CheckoutViewModel)
            }

            PaymentType.L1_OPTION -> {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, paymentMode.name, "More Options", paymentMode.isOfferAvailable)
                val optionDetail: ArrayList<PaymentOption>? =
                    if(paymentMode.optionDetail.isNullOrEmpty()) null else paymentMode.optionDetail
                // Returns when the mode has no options.
                if (optionDetail.isNullOrEmpty()) return
                when {
                    // The name is compared ignoring case. When saved SODEXO cards exist, the saved
                    // list opens under that tag; otherwise the add-card screen opens for it.
                    paymentMode.name.equals("Sodexo",true) -> {
                        if (quickOptionsLiveData.value!=null && quickOptionsLiveData.value!!.isNotEmpty() && !Utils.getSodexoPaymentOptionList(quickOptionsLiveData.value)
                                .isNullOrEmpty()) {
                            val savedCardsList = Utils.getSodexoPaymentOptionList(quickOptionsLiveData.value)
                            val paymentOptionFragment: Fragment = SavedCardsFragment()
                            val arguments = Bundle()
                            arguments.putParcelableArrayList("PayUSavedCards", savedCardsList)
                            arguments.putBoolean("should_hide_add_card", false)
                            arguments.putString("initiated_from", "Sodexo")
                            paymentOptionFragment.arguments = arguments
                            loadFragment(paymentOptionFragment, "Sodexo")
                        } else {
                            val paymentOptionFragment: Fragment = AddCardFragment()
                            val bundle = Bundle()
                            bundle.putSerializable("initiated_from", "Sodexo")
                            paymentOptionFragment.arguments = bundle
                            loadFragment(paymentOptionFragment, "Sodexo")
                        }
                    }

                    else -> {
                        // With fewer than two more-option modes, the first option goes straight to
                        // payment with its charge on the toolbar; otherwise the bank sheet opens
                        // for it.
                        if (moreOptionsList.isNullOrEmpty() || moreOptionsList!!.size < 2) {
                            val paymentModel: PaymentModel = Utils.getPaymentModel(
                                optionDetail[0], null
                            )
                            SdkUiInitializer.getApiLayer()
                                ?.updatePaymentState(paymentModel, ViewUtils.getToolbar(application,
                                    paymentMode.optionDetail?.get(0)?.additionalCharge))
                        } else {
                            showSheetForOption(paymentMode.getType(), optionDetail[0])
                        }
                    }
                }
            }

            PaymentType.UPI -> {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(application, "UPI", "More Options", paymentMode.isOfferAvailable)
                val list = Utils.getPaymentOptionList(moreOptionsList, paymentMode.type)
                if(list.isNullOrEmpty() || list.size<1) return
                // For a single UPI option: a collect option that is a UPIOption opens the wallet
                // screen at the VPAEligibility state, and one of another class shows a
                // try-another-payment message. Without a UPI type, the list opens when an intent
                // is available. Several options always open the list.
                if (list.size == 1) {
                    if (Utils.isPaymentTypeAvailable(
                            list, PaymentType.UPI
                        )
                    ) {
                        val paymentOption = Utils.getUpiCollectPaymentOption(list)
                        if (paymentOption != null && paymentOption is UPIOption) {
                            val paymentFlowState = PaymentFlowState()
                            paymentFlowState.paymentState = (PaymentState.VPAEligibility)
                            val paymentModel = Utils.getPaymentModel(
                                paymentOption, paymentFlowState
                            )
                            val walletFragment: Fragment = WalletFragment()
                            val arguments = Bundle()
                            arguments.putParcelable("paymentModel", paymentModel)
                            walletFragment.setArguments(arguments)
                            loadFragment(
                                walletFragment, "WalletFragment"
                            )
                        } else {
                            snackBarLiveData.value = (SnackBarModel(
                                application.getString(R.string.payu_please_try_another_payment),
                                R.drawable.payu_upi
                            ))
                        }
                    } else if (Utils.isUpiIntentAvailable(list)) {
                        showPaymentOptionsFragment(
                            list, paymentMode.type
                        )
                    }
                } else {
                    showPaymentOptionsFragment(list, paymentMode.type)
                }
            }

            PaymentType.NEFTRTGS->{
                // optionDetail must be non-null. Several options open the list in either case. A
                // single option pays directly when there are fewer than two more-option modes, and
                // opens the bank sheet otherwise.
                val optionDetail: ArrayList<PaymentOption>? =
                    if(paymentMode.optionDetail == null) null else paymentMode.optionDetail
                if (moreOptionsList.isNullOrEmpty() || moreOptionsList!!.size < 2) {
                    if(optionDetail!!.size>1){
                        showPaymentOptions(paymentMode)
                    } else{
                        val paymentModel: PaymentModel = Utils.getPaymentModel(
                            optionDetail[0], null
                        )
                        SdkUiInitializer.getApiLayer()?.updatePaymentState(
                            paymentModel, ViewUtils.getToolbar(
                                application,
                                paymentMode.optionDetail?.get(0)?.additionalCharge
                            )
                        )
                    }

                } else {
                    if(optionDetail!!.size>1){
                        showPaymentOptions(paymentMode)
                    } else{
                        showSheetForOption(paymentMode.getType(), optionDetail[0])
                    }
                }
            }

            else -> {

            }
        }
    }

    fun setStatusMessage(message: String) {
        statusMessageLiveData.value = (message)
    }

    fun showCancelConfirmation(fragmentStack: Stack<FragmentModel?>?) {
        var showConfirmExitDialog = true
        // The config's flag decides whether to ask; it defaults to true when there is no API layer
        // or config.
        if (SdkUiInitializer.getApiLayer() != null && SdkUiInitializer.getApiLayer()!!.config != null) {
            showConfirmExitDialog =
                SdkUiInitializer.getApiLayer()!!.config.showExitConfirmationOnCheckoutScreen
        }
        if (showConfirmExitDialog) {
            // When the confirmation is already showing, nothing is posted again. When the flag is
            // false, checkout exits without asking.
            if (!showCancelConfirmation) {
                showSavedCardSheet = false
                showCancelConfirmation = true
                showBankSheet = false
                showWalletSheet = false
                showOfferDetails = false
                showUseOfferSheet = false
                showL1Sheet = false
                showGlobalVaultSheet = false
                selectedOption = null
                layoutResLiveData.value=(R.layout.payu_cancel_payment_confirmation)
            }
        } else {
            exitCheckout(fragmentStack)

        }

    }

    override fun loadNextState(paymentModel: PaymentModel) {
        // Nothing loads without a flow state and a payment state. BankDetails opens the
        // net-banking screen. The tenure eligibility states open the add-card screen with the EMI
        // list, if there is one. MCP opens the card list. Every other state opens the wallet
        // screen with the model.
        if (paymentModel.paymentFlowState != null) {
            val paymentState: PaymentState? = paymentModel.paymentFlowState.paymentState
            if (paymentState != null) {
                when (paymentState) {
                    PaymentState.BankDetails -> {
                        val nbDetailsFragment: Fragment = NBDetailsFragment()
                        val bundle = Bundle()
                        bundle.putParcelable("paymentModel", paymentModel)
                        nbDetailsFragment.setArguments(bundle)
                        loadFragment(
                            nbDetailsFragment, "NBDetailsFragment"
                        )
                        AnalyticsUtils.logL3CTAClickEvent(application, paymentModel.paymentOption?.bankName,
                            paymentModel.paymentOption?.paymentType)
                    }

                    PaymentState.CardTenureEligibility, PaymentState.MobilePanTenureEligibility, PaymentState.CardMobileTenureEligibility, PaymentState.CardnumTenureEligibility, PaymentState.CardnumMobileTenureEligibility -> {
                        val option = paymentModel.paymentOptionList
                        if (option != null && option.isNotEmpty()) {
                            val emiFragment: Fragment = AddCardFragment()
                            val arguments = Bundle()
                            arguments.putParcelableArrayList("emiList", option)
                            arguments.putSerializable("paymentState", paymentState)
                            arguments.putSerializable("initiated_from", "EMI")
                            emiFragment.setArguments(arguments)
                            loadFragment(emiFragment, null)
                        }
                        AnalyticsUtils.logL3CTAClickEvent(application, paymentModel.paymentOption?.bankName,
                            paymentModel.paymentOption?.paymentType)
                    }

                    PaymentState.MCP -> {
                        var paymentOptions: ArrayList<PaymentOption>? = null
                        if (paymentModel.paymentOptionList != null && paymentModel.paymentOptionList.isNotEmpty()) {
                            paymentOptions = paymentModel.paymentOptionList
                        }
                        if (paymentOptions != null && paymentOptions.isNotEmpty()) {
                            // MCP expects paymentOption to be a CardOption, and passes its
                            // bin-info charge on to the list.
                            val addCharge : Double? = (paymentModel.paymentOption as CardOption).cardBinInfo?.additionalCharge
                            val paymentOptionFragment: Fragment = PaymentOptionListFragment()
                            val arguments = Bundle()
                            arguments.putParcelableArrayList(
                                "allBanksList", paymentOptions
                            )
                            arguments.putSerializable(
                                "paymentType", PaymentType.CARD
                            )
                            arguments.putSerializable(
                                "paymentState", paymentState
                            )
                            arguments.putSerializable(
                                "additionalCharge", addCharge
                            )
                            paymentOptionFragment.arguments = arguments
                            loadFragment(paymentOptionFragment, null)
                        }
                    }

                    else -> {
                        val walletFragment: Fragment = WalletFragment()
                        val bundle = Bundle()
                        bundle.putParcelable("paymentModel", paymentModel)
                        walletFragment.setArguments(bundle)
                        loadFragment(walletFragment, "WalletFragment")
                    }
                }
            }
        }
    }

}
