package com.payu.ui.view.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.AdsPayuIdDetailsModel
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.PayUCheckoutProConstants
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OrderDetailsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.SnackBarModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.HexColorValidator
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.PayUProgressDialog
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.OffersFragment
import com.payu.ui.viewmodel.AdsImageViewModel
import com.payu.ui.viewmodel.CardLookupCallback
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OtpReceiverCallback
import com.payu.ui.viewmodel.ResendOtpCallback
import com.payu.ui.viewmodel.SendOtpCallback
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.Locale
import java.util.Stack
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Serves as the bottom sheet's listener (getInflatedView, handleBottomSheetClose), the shared
 * click and focus listener for the header, bottom bar, overlay and CVV views, and the offer
 * validation listener that completes an offer-gated payment.
 */
class CheckoutActivity : AppCompatActivity(),
    RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener,
    View.OnFocusChangeListener,
    OnValidateOfferListener {

    /**
     * Set only in onCreate, when a saved payment option or a saved card token is found in the
     * restored bundle. getInflatedView rebinds a restored pending option only while this is true.
     */
    var hasPendingOption: Boolean = false
    /**
     * Holds the option whose pay sheet was last bound by onPaymentOptionSelected, or the one
     * restored from saved state. onValidateOfferResponse and onPayAgainEvent pay with it,
     * onSaveInstanceState saves it, and getInflatedView clears it after rebinding.
     */
    var pendingPaymentOption: PaymentOption? = null
    /**
     * Elapsed-realtime milliseconds of the last accepted pay tap. onPaymentOptionPayClick drops
     * taps that arrive within one second of it.
     */
    var lastClickTime: Long = 0
    var orderDetailsLayout: LinearLayout? = null
    /**
     * Cart lines read from the API layer config in onCreate. The order details sheet lists them
     * only when the list is non-empty.
     */
    var cartDetails: ArrayList<OrderDetails>? = null
    /**
     * Offer list copied from InternalConfig when offers load. In the expanded header, the offer
     * link and icon show only while this list is non-empty.
     */
    var offerList: ArrayList<OfferInfo>? = null
    /**
     * Layout listener returned by ViewUtils.attachViewTreeListener while the CVV overlay is shown.
     * It is handed back to removeViewTreeListener when the overlay hides and again in onDestroy.
     */
    var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var transparentView: View? = null
    var payuLogo: ImageView? = null
    var orderDetailsIcon: ImageView? = null
    var privacyPolicyText: TextView? = null
    var payTextView: TextView? = null
    var orderDetailsText: TextView? = null
    /**
     * showBottomSheet sets this to true before showing a sheet, and onCreate can restore it.
     * getInflatedView dismisses any sheet that inflates while it is false.
     */
    var isBottomSheetShown: Boolean = false
    var offerTextLayout: LinearLayout? = null
    var offerText: TextView? = null
    /**
     * A saved card rebuilt from the restored bundle in onCreate. getInflatedView binds it ahead of
     * every other case. bindSavedCardOption and bindSodexoCardOption set it back to null so later
     * sheets do not bind it again.
     */
    var savedCardOption: SavedCardOption? = null
    /**
     * The UPI package name here and the wallet phone below are restored together with a pending
     * option. getInflatedView sets them on the rebuilt UPIOption or WalletOption.
     */
    var upiPackageName: String? = null
    var walletPhoneNumber: String? = null
    var cardErrorText: TextView? = null
    var savedCardSheetLayout: RelativeLayout? = null
    var consentText: TextView? = null
    var adsLayout: RelativeLayout? = null
    var adsBanner: ImageView? = null
    var adsViewModel: AdsImageViewModel? = null
    var appBarContainer: RelativeLayout? = null
    var checkoutLayout: RelativeLayout? = null
    var fragmentLayout: RelativeLayout? = null
    /**
     * Analytics source label taken from statusMessageLiveData. A null value keeps the previous
     * label.
     */
    var checkoutSource: String? = null
    var otpEditText: EditText? = null
    var viewModel: CheckoutViewModel? = null
    var otpReadProgress: ProgressBar? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var resendOtpText: TextView? = null
    var merchantLogo: ImageView? = null
    var amountText: TextView? = null
    var submittingProgress: ProgressBar? = null
    /**
     * Merchant name, kept so the collapsed header can append the amount to it and the expanded
     * header can show it alone again.
     */
    var toolbarTitle: String? = null
    var otpDescriptionText: TextView? = null
    var orderDetailsCollapsedIcon: ImageView? = null
    var verifyOtpErrorText: TextView? = null
    var offerIcon: ImageView? = null
    var verifyButtonsLayout: LinearLayout? = null
    var offerAndOrderLayout: LinearLayout? = null
    var resendOtpErrorText: TextView? = null
    var offerTextView: TextView? = null
    var submittingLayout: RelativeLayout? = null
    /**
     * Full merchant logo size in pixels, read in initToolbar. updateHeaderScale shrinks the logo
     * from this size as the header collapses.
     */
    var logoHeight: Float = 0f
    var otpLimitErrorText: TextView? = null
    var bottomBarLayout: RelativeLayout? = null
    var phoneErrorText: TextView? = null
    var appBarLayout: AppBarLayout? = null
    var phoneEditText: EditText? = null

    @Suppress("DEPRECATION")
    var progressDialog: ProgressDialog? = null
    var phoneCodeIcon: ImageView? = null
    var bottomSheet: RoundedCornerBottomSheet? = null
    /**
     * Root view of the sheet currently inflated, stored by getInflatedView. Every bind call made
     * from an observer reads its views from here, so this must be set before the sheet's LiveData
     * fires.
     */
    var sheetView: View? = null
    var payuProgressDialog: PayUProgressDialog? = null
    var cvvEditText: EditText? = null
    /**
     * Set to true once onSaveInstanceState runs. onDestroy then skips resetting the API layer,
     * unregistering the network receiver and removing the keyboard listener.
     */
    var isSavingState: Boolean = false
    var payButton: Button? = null
    var cvvToolTipIcon: ImageView? = null
    var paymentSectionLayout: LinearLayout? = null
    /**
     * Phone number for the vault OTP login. It starts from the phone in the payment params, the
     * phone field's text watcher keeps it equal to the field, and onClearPhoneClick empties it.
     */
    var mobileNumber: String = ""
    /**
     * Mirrors the fragments shown through onFragmentChanged. Back handling pops it, and
     * exitCheckout and handleBackPress receive it.
     */
    var fragmentStack: Stack<FragmentModel?> = Stack()

    /**
     * These functions hold the screen's reactions and take the activity as a parameter. The
     * observers in observeViewModel and the click listeners set in the bind methods call them,
     * passing the activity.
     */
    companion object {

        // Hides the discount and total rows in the order sheet, clears the global offer and the
        // view model's selected index, and raises the use-offer flag. That flag decides what the
        // next inflated sheet shows.
        fun onRemoveOfferClick(
            offerLayout: LinearLayout?,
            totalAmountLayout: LinearLayout?,
            activity: CheckoutActivity,
            view: View?
        ) {
            offerLayout?.visibility = View.GONE
            totalAmountLayout?.visibility = View.GONE
            activity.viewModel?.let {
                InternalConfig.offerInfo = null
                it.selectedIndex = -1
                it.setUseOfferSheetVisible(true)
            }
        }

        // Only true does anything. It pops the fragment manager's back stack right away, then pops
        // the mirror stack, which is checked for emptiness first.
        fun onPopBackStackRequested(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.supportFragmentManager.popBackStackImmediate()
                if (!activity.fragmentStack.isEmpty()) {
                    activity.fragmentStack.pop()
                }
            }
        }

        fun onOfferToolbarClick(layout: RelativeLayout, view: View?) {
            layout.requestFocus()
        }

        fun showResendOtpError(activity: CheckoutActivity, text: String?) {
            activity.resendOtpErrorText?.text = text
        }

        // Handles the exit sheet's No button. Setting globalVaultLoading to true makes its
        // observer call dismissSheets, so the sheet closes through the view model. The back click
        // is then logged.
        fun onCancelBackClick(activity: CheckoutActivity, view: View?) {
            activity.viewModel?.let {
                it.globalVaultLoading.value = true
                AnalyticsUtils.logBackButtonClickEvent(
                    it.application,
                    "Checkout Back Button",
                    "L1 Checkout Screen",
                    false
                )
            }
        }

        // Observer of globalVaultLoading. Only true closes the sheets; false is ignored.
        fun onDismissSheetRequested(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.dismissSheets()
            }
        }

        // Shows the verify error and swaps the submitting progress back to the verify buttons, so
        // the user can edit the OTP and try again.
        fun onVerifyOtpError(activity: CheckoutActivity, text: String?) {
            activity.verifyOtpErrorText?.text = text
            activity.verifyButtonsLayout?.visibility = View.VISIBLE
            activity.submittingLayout?.visibility = View.GONE
        }

        // Handles the exit sheet's Yes button: the view model ends checkout and receives the
        // fragment mirror stack.
        fun onConfirmExitClick(activity: CheckoutActivity, view: View?) {
            activity.viewModel?.exitCheckout(activity.fragmentStack)
        }

        // Forces the soft keyboard up. bindSavedCardOption calls this half a second after binding,
        // so the CVV field is ready for typing.
        fun showKeyboard(activity: CheckoutActivity) {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
        }

        // Observer of showExitSheet. True binds the exit sheet's buttons in the stored sheet view.
        fun onExitSheetVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bindExitSheet(activity.sheetView)
            }
        }

        // Runs 200 ms after initViewModel. It stores the restored bundle on the view model and
        // stamps timerLiveData with the current time. It then asks the API layer for the config,
        // the payment options and the offer details, in that order.
        fun onDelayedInit(activity: CheckoutActivity, bundle: Bundle?) {
            activity.viewModel?.let {
                it.resumeBundle = bundle
                it.timerLiveData.value = System.currentTimeMillis()
                SdkUiInitializer.apiLayer?.fetchConfig()
                SdkUiInitializer.apiLayer?.fetchPaymentOptions(it)
            }
            activity.viewModel?.let {
                SdkUiInitializer.apiLayer?.fetchOfferDetails(it)
            }
        }

        // Both the text and the visibility are set, so an error hidden earlier by the phone
        // watcher shows again.
        fun showPhoneError(activity: CheckoutActivity, text: String?) {
            activity.phoneErrorText?.text = text
            activity.phoneErrorText?.visibility = View.VISIBLE
        }

        // Pays without the offer. The Event(true) on payAgainLiveData reaches onPayAgainEvent,
        // which pays with pendingPaymentOption. The sheets close after the event is posted.
        fun onPayWithoutOfferClick(activity: CheckoutActivity, view: View?) {
            activity.viewModel?.payAgainLiveData?.value = Event(true)
            activity.dismissSheets()
        }

        fun onOtpCancelClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
        }

        // Posts the header update to the app bar, so it runs after the current layout pass instead
        // of inside the offset callback.
        fun onAppBarOffsetChanged(activity: CheckoutActivity, layout: AppBarLayout?, offset: Int) {
            layout?.post {
                updateHeaderOnScroll(offset, layout, activity)
            }
        }

        fun onOrderSheetVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bindOrderDetailsSheet(activity.sheetView)
            }
        }

        // Any payment error ends checkout: the merchant's listener receives the response and the
        // activity finishes.
        fun onPaymentError(activity: CheckoutActivity, response: ErrorResponse?) {
            SdkUiInitializer.checkoutProListener?.onError(response)
            activity.finish()
        }

        // Clears the resend error and adds a watcher that hides the read progress and the verify
        // error while the user types. Only an OTP of exactly six characters is sent. In that case
        // the form switches to the submitting progress and verifyOtp receives the stored mobile
        // number. For example, 12345 shows the invalid OTP message and sends nothing.
        fun onVerifyOtpClick(activity: CheckoutActivity, view: View?) {
            activity.resendOtpErrorText?.text = ""

            activity.otpEditText!!.addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    activity.otpReadProgress?.visibility = View.GONE
                    activity.verifyOtpErrorText?.text = ""
                }

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
            })

            if (activity.otpEditText!!.text.length == 6) {
                activity.submittingLayout?.visibility = View.VISIBLE
                activity.verifyButtonsLayout?.visibility = View.GONE
                activity.verifyOtpErrorText?.text = ""
                activity.viewModel!!.verifyOtp(activity.mobileNumber, activity.otpEditText!!.text.toString())
            } else {
                activity.verifyOtpErrorText?.text =
                    activity.applicationContext?.getString(R.string.payu_otp_invalid)
            }
        }

        // Shows a loaded ad image and, when the ads info has a request id, saves an impression for
        // that id. A null image changes nothing.
        fun onAdsImageLoaded(activity: CheckoutActivity, details: ImageDetails?) {
            if (details != null) {
                ImageViewUtils.setImage(activity.adsBanner, details)
                activity.adsViewModel?.adsInfoLiveData?.value?.requestId?.let { requestId ->
                    if (activity.adsViewModel != null) {
                        SdkUiInitializer.apiLayer?.saveAdsImpression(requestId)
                    }
                }
            }
        }

        fun onOfferSheetVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bindOfferSheet(activity.sheetView)
            }
        }

        // Remembers the option as pendingPaymentOption, which later pays after offer validation or
        // pay-again, and binds its pay button in the current sheet.
        fun onPaymentOptionSelected(activity: CheckoutActivity, option: PaymentOption?) {
            if (option != null) {
                activity.pendingPaymentOption = option
                activity.bindPaymentOption(option, activity.sheetView)
            }
        }

        // Resends follow a counter that onVerifyPhoneClick resets to 0. Below 3, the counter goes
        // up by one and a resend request is sent with the number and the merchant id. At 3, the
        // exceeded message is posted and the countdown is set to 0 instead. For example, after
        // three resends the counter reads 3, so a fourth click sends nothing. Both paths log the
        // click.
        fun onResendOtpClick(activity: CheckoutActivity, view: View?) {
            activity.resendOtpErrorText?.text = ""
            activity.resendOtpText?.text =
                activity.applicationContext?.getString(R.string.payu_resending_otp)
            val phoneNumber = activity.mobileNumber
            val viewModel = activity.viewModel!!
            val attempt = viewModel.attemptCounter
            if (attempt == 3) {
                viewModel.resendTextLiveData.postValue(
                    viewModel.application.resources.getString(R.string.payu_resend_otp_exceed)
                )
                // A zero reaches updateResendTimer, which makes the resend link clickable again
                // and drops the auto-read hint.
                viewModel.resendCountLiveData.value = 0
            } else {
                viewModel.attemptCounter = attempt + 1
                val map = HashMap<String, String>()
                map["mobileNumber"] = phoneNumber
                map["uuid"] = viewModel.merchantId
                SdkUiInitializer.apiLayer?.fetchQuickPay(
                    GlobalVaultAPIsCommand.RESEND_OTP,
                    map,
                    ResendOtpCallback(viewModel)
                )
            }
            //Resend OTP Authentication Clicked - Syncing
            val map = HashMap<String, Any>()
            AnalyticsUtils.logData(
                activity.baseContext,
                "OTP authentication Resend Clicked",
                map
            )

            //Resend OTP Authentication Clicked - Kibana
            AnalyticsUtils.logEventNameForKibana(
                activity.baseContext,
                "OTP authentication Resend Clicked"
            )
        }

        // Pays with a bank, UPI or wallet option, ignoring a tap that comes less than a second
        // after the last accepted one. When online with an offer selected, the offer is checked
        // for the option's category and bank code, and the payment waits for
        // onValidateOfferResponse. When online with no offer, the payment is logged and started at
        // once. When offline, the sheets close, the network receiver is registered and a snackbar
        // shows.
        fun onPaymentOptionPayClick(activity: CheckoutActivity, paymentOption: PaymentOption, view: View?) {
            // Double Tap
            if (SystemClock.elapsedRealtime() - activity.lastClickTime < 1000L) {
                return
            }
            activity.lastClickTime = SystemClock.elapsedRealtime()

            if (ViewUtils.isInternetAvailable(activity.applicationContext)) {
                // Reads pg and bankCode from the option's otherParams. pg decides the offer
                // category below.
                val paymentType = Utils.getValueFromPaymentOption(
                    "pg",
                    paymentOption.otherParams as HashMap<String, Any?>
                ) as String?
                val bankCode = Utils.getValueFromPaymentOption(
                    "bankCode",
                    paymentOption.otherParams as HashMap<String, Any?>
                ) as String?
                val category = Utils.getCategoryForOffer(paymentType)
                if (Utils.isOfferSelected()) {
                    if (category != null) {
                        SdkUiInitializer.apiLayer?.validateOfferDetails(
                            category,
                            null,
                            bankCode,
                            null,
                            activity
                        )
                    } else {
                        // When the option's pg value maps to no offer category, the sheet closes
                        // and the use-offer sheet opens without paying in this tap.
                        activity.bottomSheet?.dismiss()
                        activity.viewModel?.setUseOfferSheetVisible(true)
                    }
                } else {
                    //Make payment event
                    AnalyticsUtils.logMakePaymentEvent(activity.applicationContext, paymentOption)
                    // With no offer selected, the payment starts here and onValidateOfferResponse
                    // plays no part.
                    activity.viewModel?.proceedWithOption(paymentOption)
                }
            } else {
                activity.dismissSheets()
                NetworkManager.registerReceiver(activity.applicationContext)
                ViewUtils.showSnackBar(
                    activity.resources.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    activity
                )
            }
        }

        // Enables the pay button only when the value is true and the card error is GONE. A false
        // value, a visible error, or a card error view not yet bound (whose visibility reads as
        // null) leaves the button disabled.
        fun updateVerifyButtonState(activity: CheckoutActivity, value: Boolean) {
            if (value && activity.cardErrorText?.visibility == View.GONE) {
                ViewUtils.enableView(activity.payButton)
                return
            }
            ViewUtils.disableView(activity.payButton)
        }

        // Observer of savedCardLiveData. A non-null card binds the saved card sheet in the stored
        // sheet view.
        fun onSavedCardSelected(activity: CheckoutActivity, option: SavedCardOption?) {
            if (option != null) {
                activity.bindSavedCardOption(option, activity.sheetView)
            }
        }

        fun onOfferCloseClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
        }

        // Pays with a saved card once a CVV is typed; an empty CVV does nothing. The CVV is copied
        // onto the option and the keyboard is hidden. If the card type maps to an offer category,
        // the offer is checked with the card token. A non-domestic card sets the international
        // flag, shows the loader and goes to the card lookup API with a CardLookupCallback. A
        // domestic card pays at once. Without bin info, neither path runs.
        fun onSavedCardPayClick(activity: CheckoutActivity, savedCardOption: SavedCardOption, view: View?) {
            if (ViewUtils.isInternetAvailable(activity.applicationContext)) {
                val cvv = activity.cvvEditText?.text
                if (!cvv.isNullOrEmpty()) {
                    savedCardOption.cvv = activity.cvvEditText?.text.toString()
                    ViewUtils.hideSoftKeyboardFromToken(activity, view)
                    val category =
                        Utils.getCategoryForOffer(savedCardOption.cardBinInfo?.cardType?.name)
                    if (category != null) {
                        SdkUiInitializer.apiLayer?.validateOfferDetails(
                            category,
                            null,
                            null,
                            savedCardOption.cardToken,
                            activity
                        )
                    }
                    AnalyticsUtils.logMakePaymentEvent(
                        activity.applicationContext,
                        savedCardOption,
                        null,
                        "Save Card"
                    )
                    activity.viewModel?.let { model ->
                        savedCardOption.cardBinInfo?.let { cardBinInfo ->
                            if (!cardBinInfo.isDomestic) {
                                model.isInternationalCard = true
                                model.hideKeyboardLiveData.value = true
                                model.globalVaultLoading.value = true
                                model.progressLiveData.value = true
                                SdkUiInitializer.apiLayer?.callLookupApi(
                                    savedCardOption,
                                    CardLookupCallback(model, savedCardOption)
                                )
                            } else {
                                model.proceedWithOption(savedCardOption)
                            }
                        }
                    }
                }
            } else {
                activity.dismissSheets()
                NetworkManager.registerReceiver(activity.applicationContext)
                ViewUtils.showSnackBar(
                    activity.applicationContext.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    activity
                )
            }
        }

        // True attaches the keyboard layout listener to the saved card sheet and shows the
        // tap-catching overlay. False removes that listener and hides the overlay.
        fun onTransparentViewVisibility(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.keyboardListener = ViewUtils.attachViewTreeListener(
                    activity.savedCardSheetLayout,
                    activity.transparentView
                )
                activity.transparentView?.visibility = View.VISIBLE
            } else {
                ViewUtils.removeViewTreeListener(activity.keyboardListener, activity.savedCardSheetLayout)
                activity.transparentView?.visibility = View.GONE
            }
        }

        // Observer of sodexoCardLiveData. A non-null card binds the food card sheet in the stored
        // sheet view.
        fun onSodexoCardSelected(activity: CheckoutActivity, option: SodexoCardOption?) {
            if (option != null) {
                activity.bindSodexoCardOption(option, activity.sheetView)
            }
        }

        fun onOfferBackClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
        }

        // Pays with a food card. When online, it logs and starts the payment at once, with no CVV
        // or offer check. When offline, it closes the sheets and shows the no-connection snackbar.
        fun onSodexoPayClick(activity: CheckoutActivity, sodexoCardOption: SodexoCardOption, view: View?) {
            if (ViewUtils.isInternetAvailable(activity.applicationContext)) {
                //Make payment event
                AnalyticsUtils.logMakePaymentEvent(activity.applicationContext, sodexoCardOption)
                activity.viewModel?.proceedWithOption(sodexoCardOption)
            } else {
                activity.dismissSheets()
                NetworkManager.registerReceiver(activity.applicationContext)
                ViewUtils.showSnackBar(
                    activity.applicationContext.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    activity
                )
            }
        }

        fun setOfferLayoutVisibility(activity: CheckoutActivity, value: Boolean) {
            activity.offerTextLayout?.visibility = if (value) View.VISIBLE else View.GONE
        }

        // Shows a fragment sent by the view model. A DynamicFragment is added over the checkout in
        // the separate dynamic container: the app bar collapses, the keyboard hides, the offer and
        // order icons hide, and the model gets a BackPressHandler. Any other tag replaces the main
        // container and shows the checkout layout and the icons. Each model is pushed onto
        // fragmentStack. With addToBackStack, the tag names the back stack entry that
        // handleBackNavigation reads.
        fun onFragmentChanged(activity: CheckoutActivity, model: FragmentModel) {
            if (model.tag == "DynamicFragment") {
                activity.dismissProgressDialog()
                val transaction = activity.supportFragmentManager.beginTransaction()
                activity.appBarLayout?.setExpanded(false, true)
                activity.viewModel?.hideKeyboardLiveData?.value = true
                model.handleBackPress = BackPressHandler(model)
                activity.fragmentLayout?.visibility = View.VISIBLE
                activity.fragmentStack.add(model)
                if (model.addToBackStack) {
                    transaction.add(R.id.dynamic_fragment, model.fragment)
                        .addToBackStack(model.tag)
                        .commit()
                } else {
                    transaction.add(R.id.dynamic_fragment, model.fragment, model.tag).commit()
                }
                // Runs the commit now, so the fragment is attached before the layouts below change
                // and the loader is dismissed.
                activity.supportFragmentManager.executePendingTransactions()
                activity.offerAndOrderLayout?.visibility = View.GONE
                activity.dismissPayuProgress()
            } else {
                if (model.tag == "PaymentOptionFragment") {
                    // A PaymentOptionFragment first removes every fragment the manager holds. Each
                    // removal is its own commit and is queued ahead of the replace below.
                    for (fragment in activity.supportFragmentManager.fragments) {
                        activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
                    }
                }
                val transaction = activity.supportFragmentManager.beginTransaction()
                activity.checkoutLayout?.visibility = View.VISIBLE
                activity.fragmentLayout?.visibility = View.GONE
                activity.fragmentStack.add(model)
                if (model.addToBackStack) {
                    transaction.replace(R.id.fragment_container, model.fragment)
                        .addToBackStack(model.tag)
                        .commit()
                } else {
                    transaction.replace(R.id.fragment_container, model.fragment, model.tag).commit()
                }
                activity.supportFragmentManager.executePendingTransactions()
                activity.offerAndOrderLayout?.visibility = View.VISIBLE
                activity.dismissPayuProgress()
            }
        }

        fun onPaymentOptionCloseClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
        }

        // Shows the message with the icon carried by the model; a null model shows nothing.
        fun showSnackBarMessage(activity: CheckoutActivity, model: SnackBarModel?) {
            if (model != null) {
                ViewUtils.showSnackBar(model.message, model.icon, activity)
            }
        }

        // Only an explicit false shows the card error, and it also hides the offer text. True or
        // null hides the error. The consent text shows in every case. updateVerifyButtonState
        // reads this error's visibility.
        fun updateCardErrorVisibility(activity: CheckoutActivity, value: Boolean?) {
            if (value != null && !value) {
                activity.offerTextLayout?.visibility = View.GONE
                activity.cardErrorText?.visibility = View.VISIBLE
                activity.consentText?.visibility = View.VISIBLE
            } else {
                activity.cardErrorText?.visibility = View.GONE
                activity.consentText?.visibility = View.VISIBLE
            }
        }

        // Anchors the tooltip to the CVV icon inside the saved card sheet layout; a null model
        // shows nothing.
        fun showToolTip(activity: CheckoutActivity, model: ToolTipModel?) {
            if (model != null) {
                ViewUtils.showImageToolTip(
                    activity,
                    activity.cvvToolTipIcon,
                    activity.savedCardSheetLayout,
                    model
                )
            }
        }

        fun onOrderDetailsCloseClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
        }

        // Shows the event's content as text, using the card placeholder icon.
        fun onSnackBarEvent(activity: CheckoutActivity, event: Event<String>) {
            val text = event.getContentIfNotHandled().toString()
            ViewUtils.showSnackBar(text, R.drawable.payu_cards_placeholder, activity)
        }

        // Observer of showPayByOfferSheet. True wires the pay-without-offer sheet's buttons.
        fun onPayByOffersVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bindPayByOffersSheet(activity.sheetView)
            }
        }

        // When processing is reported done, the progress dialog closes first and then the activity
        // finishes.
        fun onFinishRequested(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.dismissProgressDialog()
                activity.finish()
            }
        }

        // Closes the manage sheet, clears the stored phone on the view model and opens the vault
        // phone sheet.
        fun onChangePhoneClick(activity: CheckoutActivity, view: View?) {
            activity.bottomSheet?.dismiss()
            activity.viewModel?.clearPhoneNumber()
            activity.viewModel?.showGlobalVaultSheet()
        }

        // Caps the CVV field at cvvLength characters and reports after each edit whether the field
        // is full. With cvvLength 3, typing 12 posts false and 123 posts true, which enables the
        // pay button through updateVerifyButtonState. Each edit also hides the tooltip.
        fun onCvvLengthChanged(activity: CheckoutActivity, cvvLength: Int) {
            activity.cvvEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(cvvLength))
            activity.cvvEditText?.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable) {
                    activity.viewModel?.let {
                        val text = s.toString()
                        it.hideTooltipLiveData.value = true
                        if (text.length == cvvLength) {
                            it.cvvCompleteLiveData.value = true
                        } else {
                            it.cvvCompleteLiveData.value = false
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        // Reads the list from InternalConfig, not from the posted value. The header's offer link
        // and icon show only for a non-empty list.
        fun onOffersLoaded(activity: CheckoutActivity, value: Boolean?) {
            val offerArray: ArrayList<OfferInfo>? = InternalConfig.payuOfferArrayList
            activity.offerList = offerArray
            if (!offerArray.isNullOrEmpty()) {
                activity.offerTextView?.visibility = View.VISIBLE
                activity.offerIcon?.visibility = View.VISIBLE
            } else {
                activity.offerTextView?.visibility = View.GONE
                activity.offerIcon?.visibility = View.GONE
            }
        }

        fun setAmountText(activity: CheckoutActivity, text: String?) {
            activity.amountText?.text = text
        }

        // Removes the stored vault token, returns the view model to the wallet flow with the full
        // more-options list, refreshes checkout and closes the sheet. Invalidating the menu
        // re-runs onPrepareOptionsMenu, which hides the manage item because no token is left.
        fun onLogoutClick(activity: CheckoutActivity, view: View?) {
            val viewModel = activity.viewModel!!
            Utils.removeUserToken(viewModel.application)
            viewModel.walletFlowLiveData.value = true
            viewModel.moreOptionsLiveData.value = viewModel.moreOptionsList
            viewModel.refreshCheckout()
            activity.bottomSheet?.dismiss()
            activity.invalidateOptionsMenu()
        }

        // Observer of moreOptionsLiveData. Any new options list triggers an ads fetch through the
        // ads view model; the list itself is not read.
        fun onAdsFetchRequested(activity: CheckoutActivity, list: ArrayList<*>?) {
            activity.adsViewModel?.let {
                SdkUiInitializer.apiLayer?.fetchAdsInformation(it)
            }
        }

        // Observer of dataReadyLiveData. Only true reveals the amount, pay text, logo and order
        // details, and tints the back arrow with baseTextColor; these four views are read with !!,
        // so they must already be bound. Every call then shows the checkout layout and applies the
        // config's primary colour to it, to the app bar and to the toolbar scrim.
        fun applyTheme(activity: CheckoutActivity, value: Boolean?) {
            if (value != null && value) {
                val backArrow = activity.resources.getDrawable(R.drawable.payu_left_arrow)
                ViewUtils.updateSVGColor(
                    activity,
                    backArrow,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                activity.supportActionBar?.setHomeAsUpIndicator(backArrow)

                activity.amountText!!.visibility = View.VISIBLE
                activity.payTextView!!.visibility = View.VISIBLE
                activity.merchantLogo!!.visibility = View.VISIBLE
                activity.orderDetailsLayout!!.visibility = View.VISIBLE
            }
            activity.checkoutLayout?.visibility = View.VISIBLE

            ViewUtils.updateBackgroundColor(
                activity,
                activity.checkoutLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )

            ViewUtils.updateBackgroundColor(
                activity,
                activity.appBarContainer,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )

            ViewUtils.updateContentScrimColor(
                activity.collapsingToolbar,
                SdkUiInitializer.apiLayer?.config?.primaryColor
            )

            // The status bar takes primaryColorDark only when it is non-empty and a valid hex
            // colour. An empty or invalid value falls back to the theme's dark primary resource.
            if (!SdkUiInitializer.apiLayer?.config?.primaryColorDark.isNullOrEmpty()) {
                if (HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.primaryColorDark)) {
                    activity.updateStatusBarColor(Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColorDark))
                } else {
                    activity.updateStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
                }
            } else {
                activity.updateStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
            }

            // A non-empty logo URL is fetched as a bitmap, with the view model passed as the
            // receiver.
            if (!SdkUiInitializer.apiLayer?.config?.merchantLogoUrl.isNullOrEmpty()) {
                SdkUiInitializer.apiLayer?.config?.merchantLogoUrl?.let { url ->
                    activity.viewModel?.let {
                        SdkUiInitializer.apiLayer?.getBitmapImageFormURL(url, it)
                    }
                }
            }

            // Text and icon tinting with the config colour runs only when baseTextColor is
            // non-empty.
            if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty()) {
                ViewUtils.updateTextColor(
                    activity,
                    activity.amountText,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                ViewUtils.updateTextColor(
                    activity,
                    activity.offerTextView,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                ViewUtils.updateTextColor(
                    activity,
                    activity.orderDetailsText,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                activity.offerIcon?.let {
                    ViewUtils.updateSVGColor(
                        activity,
                        it,
                        SdkUiInitializer.apiLayer?.config?.baseTextColor,
                        R.color.one_payu_baseTextColor
                    )
                }
                activity.orderDetailsIcon?.let {
                    ViewUtils.updateSVGColor(
                        activity,
                        it,
                        SdkUiInitializer.apiLayer?.config?.baseTextColor,
                        R.color.one_payu_baseTextColor
                    )
                }
            }
        }

        fun onTooltipHideRequested(value: Boolean) {
            if (value) {
                ViewUtils.hideToolTip()
            }
        }

        // Tells the view model to open payment management; its observer calls handleMoreOption for
        // cards. The manage sheet then closes.
        fun onManagePaymentClick(activity: CheckoutActivity, view: View?) {
            activity.viewModel?.managePaymentOptionsLiveData?.value = true
            activity.bottomSheet?.dismiss()
        }

        fun onPhoneNumberSheetVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bindOtpSheet(activity.sheetView)
            }
        }

        // Closes the pay-without-offer sheet and opens the offer details instead.
        fun onUseAnotherOfferClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
            activity.viewModel?.showOfferDetails()
        }

        // Binds the OTP or phone step first, so that otpEditText refers to this sheet's field
        // before the OTP parser starts filling it through OtpReceiverCallback.
        fun onOtpReadRequested(activity: CheckoutActivity, value: Boolean) {
            activity.bindOtpLayout(activity.sheetView, value)
            activity.otpEditText?.let { editText ->
                activity.viewModel?.let {
                    it.otpParser?.startListening(OtpReceiverCallback(it, editText))
                }
            }
        }

        // Looks the logo view up by id and loads the image details into it.
        fun setMerchantLogo(activity: CheckoutActivity, details: ImageDetails?) {
            ImageViewUtils.setImage(activity.findViewById<ImageView>(R.id.img_merchant_logo), details)
        }

        // Runs after OTP verification is reported: it logs completion and loads the vault with the
        // stored user token. The posted value is not read.
        fun onOtpSubmitted(activity: CheckoutActivity, value: Boolean?) {
            //OTP Authentication Completed - Syncing
            AnalyticsUtils.logOtpSubmission(
                activity.baseContext,
                "OTP Authentication Final Status",
                "Completed"
            )

            //OTP Authentication Completed - Kibana
            AnalyticsUtils.logOtpSubmissionForKibana(
                activity.baseContext,
                "OTP Authentication Final Status",
                "Completed"
            )

            activity.viewModel?.loadGlobalVaultWithToken(
                Utils.getGlobalVaultStoredUserToken(activity.baseContext)
            )
            // Logged in: the menu's "Saved options" shows.
            activity.invalidateOptionsMenu()
        }

        // Shows the overlay first, which attaches the keyboard listener and lets the transparent
        // view catch taps. It then posts a tooltip: AMEX cards get the CSC text and image, and any
        // other scheme, or none, gets the CVV ones.
        fun onCvvTooltipClick(activity: CheckoutActivity, savedCardOption: SavedCardOption, view: View?) {
            activity.viewModel?.let {
                val cardScheme = savedCardOption.cardBinInfo?.cardScheme
                it.overlayVisibleLiveData.value = true
                it.tooltipLiveData.value = when (cardScheme) {
                    CardScheme.AMEX -> ToolTipModel(
                        it.application.getString(R.string.payu_what_is_csc),
                        it.application.getString(R.string.payu_the_card_security_code),
                        R.drawable.payu_tt_amex_cvv
                    )
                    else -> ToolTipModel(
                        it.application.getString(R.string.payu_what_is_cvv),
                        it.application.getString(R.string.payu_the_card_verification_value),
                        R.drawable.payu_tt_cvv
                    )
                }
            }
        }

        // true (attempts exceeded) shows the limit error and false hides it.
        fun setOtpLimitVisibility(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.otpLimitErrorText?.visibility = View.VISIBLE
            } else {
                activity.otpLimitErrorText?.visibility = View.GONE
            }
        }

        // Pays again with pendingPaymentOption. The event's content is not read, and nothing
        // happens when there is no pending option.
        fun onPayAgainEvent(activity: CheckoutActivity, event: Event<Boolean>?) {
            val option = activity.pendingPaymentOption
            if (option != null) {
                activity.viewModel?.proceedWithOption(option)
            }
        }

        // Observer of showManageSheet. True wires the manage sheet's three rows.
        fun onManageSheetVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bindManageSheet(activity.sheetView)
            }
        }

        // The value means "hide": true hides the bottom bar and false shows it.
        fun setBottomBarVisibility(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.bottomBarLayout?.visibility = View.GONE
            } else {
                activity.bottomBarLayout?.visibility = View.VISIBLE
            }
        }

        // Creates the dialog once, not cancelable, with the please-wait text and the accent
        // colour; later calls reuse it. Nothing shows while the activity is finishing or
        // destroyed. False dismisses the dialog and drops the instance, so the next show builds a
        // new one.
        @Suppress("DEPRECATION")
        fun showProgressDialog(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val dialog = activity.progressDialog
                    if (dialog == null) {
                        activity.progressDialog = ProgressDialog(activity)
                        activity.progressDialog?.setMessage(activity.getString(R.string.payu_please_wait))
                        activity.progressDialog?.setCancelable(false)
                        activity.progressDialog?.show()
                        ViewUtils.changeProgressDialog(
                            activity.progressDialog,
                            SdkUiInitializer.apiLayer?.config?.primaryColorAccent
                        )
                    } else {
                        dialog.show()
                    }
                }
            } else {
                activity.dismissProgressDialog()
            }
        }

        fun onCvvBackgroundChanged(activity: CheckoutActivity, value: Int?) {
        }

        // Shows the PayU loader, creating it on first use. False dismisses it and drops the
        // instance.
        fun showPayuProgress(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                if (activity.payuProgressDialog == null) {
                    activity.payuProgressDialog = PayUProgressDialog(activity, null)
                }
                activity.payuProgressDialog!!.show()
            } else {
                activity.dismissPayuProgress()
            }
        }

        fun setOfferText(activity: CheckoutActivity, text: String?) {
            activity.offerText?.text = text
        }

        fun onPayByOffersCloseClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
        }

        // True hides the toolbar's up arrow and false shows it.
        fun setActionBarVisible(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            } else {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        // Above 1, the resend link shows the count, turns grey and cannot be clicked. At 1 or
        // below, it becomes clickable with the resend text in the link colour. For example, 45
        // shows a resend count of 45 and, while the OTP field is empty, a reading hint of 30 (45
        // minus 15) with the read progress. At 15 or below, or once the field has text, the plain
        // OTP hint shows.
        fun updateResendTimer(activity: CheckoutActivity, timer: Int) {
            if (timer > 1) {
                activity.resendOtpText?.text = activity.applicationContext?.getString(
                    R.string.payu_resend_otp_counter,
                    "" + timer
                )
                activity.resendOtpText?.isClickable = false
                activity.resendOtpText?.setTextColor(
                    ContextCompat.getColor(activity.baseContext, R.color.payu_color_7b7b7b)
                )
            } else {
                activity.resendOtpText?.isClickable = true
                activity.resendOtpText?.text = activity.applicationContext?.getString(R.string.payu_resend_otp)
                activity.resendOtpText?.setTextColor(
                    ContextCompat.getColor(activity.baseContext, R.color.payu_color_053bc1)
                )
            }

            // While the counter is above 15 an empty OTP field shows the auto-read countdown
            if (timer > 15 && activity.otpEditText?.text?.isEmpty() == true) {
                activity.otpEditText?.hint = activity.applicationContext?.getString(
                    R.string.payu_reading_otp_timer,
                    "" + (timer - 15)
                )
                activity.otpReadProgress?.visibility = View.VISIBLE
            } else {
                activity.otpEditText?.hint = activity.applicationContext?.getString(R.string.payu_enter_otp)
                activity.otpReadProgress?.visibility = View.GONE
            }
        }

        // Links the ads request to the transaction id. It sends only when the ads info, its
        // request id and its source are all present.
        fun updateAdsPayuId(activity: CheckoutActivity, payuId: String?) {
            activity.adsViewModel?.adsInfoLiveData?.value?.let { adsInfo ->
                adsInfo.requestId?.let { requestId ->
                    adsInfo.source?.let { source ->
                        if (activity.adsViewModel != null) {
                            SdkUiInitializer.apiLayer?.updateAdsPayUId(
                                AdsPayuIdDetailsModel(requestId, payuId, source)
                            )
                        }
                    }
                }
            }
        }

        // An invalid phone shows the invalid-number error and sends nothing. A valid one is
        // logged, resets the resend counter to 0, is stored on the view model and goes out in a
        // send-OTP request. The OTP description then shows the number.
        fun onVerifyPhoneClick(activity: CheckoutActivity, view: View?) {
            if (Utils.isValidPhoneNumber(activity.mobileNumber)) {
                //OTP Authentication Initiated - Syncing
                val map = HashMap<String, Any>()
                map["CTA type"] = "Action"
                AnalyticsUtils.logData(
                    activity.baseContext,
                    "OTP authentication Initiated",
                    map
                )

                val phoneNumber = activity.mobileNumber
                val viewModel = activity.viewModel!!
                viewModel.attemptCounter = 0
                viewModel.phoneNumber = phoneNumber

                val sendOTPMap = HashMap<String, String>()
                sendOTPMap["mobileNumber"] = phoneNumber
                SdkUiInitializer.apiLayer?.fetchQuickPay(
                    GlobalVaultAPIsCommand.SEND_OTP,
                    sendOTPMap,
                    SendOtpCallback(viewModel)
                )

                activity.otpDescriptionText?.text = activity.applicationContext?.getString(
                    R.string.payu_otp_description, activity.mobileNumber
                )
            } else {
                activity.phoneErrorText?.visibility = View.VISIBLE
                activity.phoneErrorText?.text =
                    activity.applicationContext?.getString(R.string.payu_phone_number_invalid)
            }
        }

        // Expands or collapses the app bar, animated by default.
        fun setAppBarExpanded(activity: CheckoutActivity, value: Boolean) {
            activity.appBarLayout?.setExpanded(value)
        }

        fun setSubmitProgress(activity: CheckoutActivity, value: Int) {
            activity.submittingProgress?.progress = value
        }

        // Stores the title as well as showing it, because updateHeaderOnScroll rebuilds the title
        // from it on every scroll.
        fun setTitleText(activity: CheckoutActivity, text: String?) {
            activity.collapsingToolbar?.title = text
            activity.toolbarTitle = text
        }

        // Skipping the OTP login closes the sheet and logs the skip; the payment flow continues
        // without the vault.
        fun onSkipOtpClick(activity: CheckoutActivity, view: View?) {
            activity.dismissSheets()
            //OTP Authentication Skip - Syncing
            val map = HashMap<String, Any>()
            AnalyticsUtils.logData(
                activity.baseContext,
                "OTP authentication Skip",
                map
            )
        }

        fun onHideKeyboardRequested(activity: CheckoutActivity, value: Boolean) {
            if (value) {
                ViewUtils.hideSoftKeyboard(activity)
            }
        }

        // Sets isBottomSheetShown before showing, so getInflatedView accepts the inflation.
        // onSaveInstanceState looks up the same tag to tell whether a sheet is open.
        fun showBottomSheet(activity: CheckoutActivity, layout: Int?) {
            activity.isBottomSheetShown = true
            val sheet = RoundedCornerBottomSheet.newInstance(layout)
            activity.bottomSheet = sheet
            sheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
        }

        // Past 90% of the scroll range, the title becomes the merchant name plus the amount, the
        // collapsed order icon shows with a start margin, and the offer link hides. Otherwise the
        // title is the plain name, the icon turns invisible with a negative end margin, and the
        // offer link and icon follow offerList. Example: a range of 400 with offset -370 gives 370
        // > 360, so the collapsed case applies. Both paths end in updateHeaderScale with 370 / 400
        // = 0.925.
        fun updateHeaderOnScroll(offset: Int, layout: AppBarLayout, activity: CheckoutActivity) {
            if (abs(offset).toDouble() > layout.totalScrollRange * 0.9) {
                val textInHeader = activity.amountText?.text
                // The config colour is applied only when it is non-empty and valid hex, because
                // Color.parseColor throws on a malformed value.
                if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty() &&
                    HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                ) {
                    activity.collapsingToolbar?.setCollapsedTitleTextColor(
                        Color.parseColor(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                    )
                }
                // Example: a title of Shop with an amount text of 100.00 gives "Shop 100.00".
                activity.collapsingToolbar?.title = activity.toolbarTitle + " " + textInHeader

                activity.orderDetailsCollapsedIcon?.visibility = View.VISIBLE
                activity.orderDetailsCollapsedIcon?.let { icon ->
                    val layoutParam = icon.layoutParams as LinearLayout.LayoutParams
                    layoutParam.marginEnd = icon.resources.getDimension(R.dimen.payu_dimen_0dp).toInt()
                    layoutParam.marginStart = icon.resources.getDimension(R.dimen.payu_dimen_4dp).toInt()
                    icon.layoutParams = layoutParam
                }

                activity.offerTextView?.visibility = View.GONE
                ViewUtils.updateSVGColor(
                    activity,
                    activity.orderDetailsCollapsedIcon,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
            } else {
                activity.collapsingToolbar?.title = activity.toolbarTitle
                if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty() &&
                    HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                ) {
                    activity.collapsingToolbar?.setExpandedTitleColor(
                        Color.parseColor(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                    )
                }
                // INVISIBLE keeps the icon's space in the row, unlike GONE, while the negative end
                // margin pulls it in.
                activity.orderDetailsCollapsedIcon?.visibility = View.INVISIBLE
                activity.orderDetailsCollapsedIcon?.let { icon ->
                    val layoutParam = icon.layoutParams as LinearLayout.LayoutParams
                    layoutParam.marginEnd =
                        icon.resources.getDimension(R.dimen.payu_ck_right_padding_negative).toInt()
                    layoutParam.marginStart = icon.resources.getDimension(R.dimen.payu_dimen_0dp).toInt()
                    icon.layoutParams = layoutParam
                }

                if (!activity.offerList.isNullOrEmpty()) {
                    activity.offerTextView?.visibility = View.VISIBLE
                    activity.offerIcon?.visibility = View.VISIBLE
                } else {
                    activity.offerTextView?.visibility = View.GONE
                    activity.offerIcon?.visibility = View.GONE
                }
            }
            activity.updateHeaderScale(abs(offset.toFloat() / layout.totalScrollRange))
        }

        fun setCheckoutSource(activity: CheckoutActivity, source: String?) {
            if (source != null) {
                activity.checkoutSource = source
            }
        }

        // Setting the text fires the phone watcher, which also keeps mobileNumber empty and hides
        // the clear icon.
        fun onClearPhoneClick(activity: CheckoutActivity, view: View?) {
            activity.mobileNumber = ""
            activity.phoneEditText?.setText(Editable.Factory.getInstance().newEditable(activity.mobileNumber))
            activity.phoneCodeIcon?.visibility = View.GONE
        }
    }

    /**
     * Binds the pay button of the bank, UPI or wallet sheet. The option's image loads through
     * PaymentOptionImageListener, and the button takes the config colours and a label with the
     * bank name. A tap goes to onPaymentOptionPayClick with this option.
     */
    fun bindPaymentOption(paymentOption: PaymentOption, view: View?) {
        val param = ImageParam(paymentOption, false, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(param, PaymentOptionImageListener(view))

        val payByButton = view?.findViewById<Button>(R.id.btnPayBy)
        ViewUtils.updateBackgroundColor(
            this,
            payByButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payByButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
        payByButton?.text = getString(R.string.payu_pay_by, paymentOption.bankName)
        payByButton?.setOnClickListener {
            onPaymentOptionPayClick(this, paymentOption, it)
        }
    }

    /**
     * Copies only the bank name, bank-down flag, drawable, other params and payment type onto the
     * new subtype instance. Every other field keeps the new object's default.
     */
    fun copyPaymentOption(pOption: PaymentOption, newOption: PaymentOption) {
        pOption.bankName = newOption.bankName
        pOption.isBankDown = newOption.isBankDown
        pOption.drawable = newOption.drawable
        pOption.otherParams = newOption.otherParams
        pOption.paymentType = newOption.paymentType
    }

    /**
     * Binds the saved card CVV sheet. When payUSIParams is set, the card's BIN info is fetched
     * with the view model as receiver. The error and consent texts start hidden, and the labels
     * show the bank, the card type and the formatted card number.
     */
    fun bindSavedCardOption(savedCardOption: SavedCardOption, view: View?) {
        if (SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams != null) {
            viewModel?.let {
                SdkUiInitializer.apiLayer?.getCardBinInfo(savedCardOption.cardBinInfo?.binNumber, it)
            }
        }

        cardErrorText = view?.findViewById(R.id.tv_card_error)
        consentText = view?.findViewById(R.id.tv_consent_text)
        cardErrorText?.visibility = View.GONE
        consentText?.visibility = View.GONE

        val bankName = view?.findViewById<TextView>(R.id.tvBankName)
        bankName?.text = viewModel?.selectedOption?.bankName

        val paymentOption = view?.findViewById<TextView>(R.id.tvPaymentOption)
        paymentOption?.text = savedCardOption.cardBinInfo?.cardType?.typeName

        val paymentOptionDetails = view?.findViewById<TextView>(R.id.tvPaymentOptionDetail)
        paymentOptionDetails?.text = Utils.getFormattedString(
            savedCardOption.cardNumber,
            savedCardOption.cardBinInfo?.cardScheme
        )

        val param = ImageParam(savedCardOption, true, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(param, SavedCardImageListener(view))

        payButton = view?.findViewById(R.id.btnPay)
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
        savedCardSheetLayout = view?.findViewById(R.id.rlSavedCardBottomSheet)
        // Disabled before the CVV flag is published below. A CVV-less card then re-enables it
        // right away through cvvCompleteLiveData.
        ViewUtils.disableView(payButton)

        cvvEditText = view?.findViewById(R.id.etCvv)
        cvvEditText?.requestFocus()

        offerTextLayout = view?.findViewById(R.id.llOfferText)
        offerText = view?.findViewById(R.id.tvOfferText)

        // The offer text shows only when an offer is selected and it applies to this card's
        // issuing bank and scheme. A card without an issuing bank gets no offer text.
        viewModel?.let {
            if (Utils.isOfferSelected()) {
                val issuingBank = savedCardOption.cardBinInfo?.issuingBank
                if (issuingBank != null && Utils.isOfferAvailableForCards(
                        issuingBank,
                        savedCardOption.cardBinInfo?.cardScheme.toString()
                    )
                ) {
                    it.offerTextVisible.value = true
                }
            }
        }

        /* Show cvv keyboard few milliseconds after BottomSheet is shown*/
        Handler().postDelayed({
            showKeyboard(this)
        }, 500L)

        // A card that needs a CVV publishes its input length, which onCvvLengthChanged turns into
        // a length filter. A CVV-less card is marked complete at once.
        viewModel?.let {
            if (!Utils.isCvvLessCard(savedCardOption.cardBinInfo?.cardScheme)) {
                it.cvvLengthLiveData.value = Utils.getCvvInputLength(savedCardOption.cardBinInfo?.cardScheme)
            } else {
                it.cvvCompleteLiveData.value = true
            }
        }

        payButton?.setOnClickListener {
            onSavedCardPayClick(this, savedCardOption, it)
        }

        cvvToolTipIcon = view?.findViewById(R.id.ivToolTipCvv)
        cvvToolTipIcon?.setOnClickListener {
            onCvvTooltipClick(this, savedCardOption, it)
        }

        transparentView = view?.findViewById(R.id.transparentView)
        transparentView?.setOnClickListener(this)
        // Cleared so a later inflation does not bind the restored card a second time.
        this.savedCardOption = null

        // Focusing the CVV field posts the highlighted background id through onFocusChange.
        cvvEditText?.onFocusChangeListener = this
    }

    /**
     * Binds the food card sheet: a fixed label, the formatted card number, the balance, the image,
     * and a themed pay button wired to onSodexoPayClick. No CVV is asked for.
     */
    fun bindSodexoCardOption(sodexoCardOption: SodexoCardOption, view: View?) {
        val bankName = view?.findViewById<TextView>(R.id.tvBankName)
        bankName?.text = viewModel?.selectedOption?.bankName

        val paymentOption = view?.findViewById<TextView>(R.id.tvPaymentOption)
        paymentOption?.text = "FOOD CARD"

        val paymentOptionDetails = view?.findViewById<TextView>(R.id.tvPaymentOptionDetail)
        paymentOptionDetails?.text = Utils.getFormattedString(
            sodexoCardOption.cardNumber,
            sodexoCardOption.cardBinInfo?.cardScheme
        )

        val tvAmount = view?.findViewById<TextView>(R.id.tvAmount)
        tvAmount?.text = sodexoCardOption.balance

        val param = ImageParam(sodexoCardOption, true, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(param, SodexoCardImageListener(view))

        payButton = view?.findViewById(R.id.btnPay)
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
        savedCardSheetLayout = view?.findViewById(R.id.rlSavedCardBottomSheet)
        payButton?.setOnClickListener {
            onSodexoPayClick(this, sodexoCardOption, it)
        }

        transparentView = view?.findViewById(R.id.transparentView)
        transparentView?.setOnClickListener(this)
        this.savedCardOption = null
    }

    /**
     * Wires the pay-without-offer sheet: pay with no offer, pick another offer, or close.
     */
    fun bindPayByOffersSheet(view: View?) {
        val payButton: Button? = view?.findViewById(R.id.btnPayBy)
        val offerText: TextView? = view?.findViewById(R.id.tvUseAnotherOffer)
        val closeIcon: ImageView? = view?.findViewById(R.id.ivCloseIcon)
        payButton?.setOnClickListener { onPayWithoutOfferClick(this, it) }
        offerText?.setOnClickListener { onUseAnotherOfferClick(this, it) }
        closeIcon?.setOnClickListener { onPayByOffersCloseClick(this, it) }
    }

    /**
     * Binds the phone step of the vault sheet and prefills a stored number only when it is valid.
     * The watcher keeps mobileNumber equal to the field, hides the error on each change, and shows
     * the clear icon only for non-empty text.
     */
    fun bindOtpSheet(view: View?) {
        phoneErrorText = view?.findViewById(R.id.tvOTPErrorTextGv)
        phoneEditText = view?.findViewById(R.id.etPhoneNumberGv)
        otpDescriptionText = view?.findViewById(R.id.tvOTPInfoGv)
        phoneCodeIcon = view?.findViewById(R.id.iv_phonecodeiconGv)

        if (Utils.isValidPhoneNumber(mobileNumber)) {
            phoneEditText?.setText(Editable.Factory.getInstance().newEditable(mobileNumber))
        }

        phoneEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phoneErrorText?.visibility = View.GONE
                mobileNumber = s.toString()
                if (mobileNumber.isNotEmpty()) {
                    phoneCodeIcon?.visibility = View.VISIBLE
                } else {
                    phoneCodeIcon?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        view?.findViewById<TextView>(R.id.btnVerifyGv)?.setOnClickListener {
            onVerifyPhoneClick(this, it)
        }

        view?.findViewById<TextView>(R.id.tvSkipGv)?.setOnClickListener {
            onSkipOtpClick(this, it)
        }

        view?.findViewById<ImageView>(R.id.iv_phonecodeiconGv)?.setOnClickListener {
            onClearPhoneClick(this, it)
        }
    }

    /**
     * Handles both the system back and the toolbar up button. A fragment tagged ReplacedFragment
     * is removed first and the mirror stack is popped; this needs a non-empty fragmentStack, since
     * Stack.pop throws when empty. With back stack entries, the scroll view's touch listener is
     * dropped and the view model decides, given the entry count, the top entry's name and the
     * mirror stack. The click is logged only with more than one entry. With no entries the
     * activity finishes.
     */
    fun handleBackNavigation() {
        val fragment = supportFragmentManager.findFragmentByTag("ReplacedFragment")
        if (fragment != null) {
            fragmentStack.pop()
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            val nestedScrollView = findViewById<NestedScrollView>(R.id.scrollViewActivity)
            nestedScrollView?.setOnTouchListener(null)
            val name = supportFragmentManager
                .getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
            viewModel?.handleBackPress(supportFragmentManager.backStackEntryCount, name, fragmentStack)
            if (supportFragmentManager.backStackEntryCount > 1) {
                AnalyticsUtils.logBackButtonClickEvent(
                    applicationContext,
                    "Checkout Back Button",
                    checkoutSource,
                    false
                )
            }
        } else {
            finish()
        }
    }

    /**
     * Binds the exit sheet. No, themed with the config colours, keeps checkout open through
     * onCancelBackClick; Yes leaves through onConfirmExitClick.
     */
    fun bindExitSheet(view: View?) {
        val noButton: Button? = view?.findViewById(R.id.btnNo)
        ViewUtils.updateBackgroundColor(
            this,
            noButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            noButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )

        noButton?.setOnClickListener {
            onCancelBackClick(this, it)
        }
        view?.findViewById<TextView>(R.id.tvYes)?.setOnClickListener {
            onConfirmExitClick(this, it)
        }
    }

    /**
     * Wires the offer sheet's close icon, payment option icon and toolbar. It then puts an
     * OffersFragment with the current offer list into the sheet's own child fragment manager, so
     * that fragment is destroyed along with the sheet.
     */
    fun bindOfferSheet(view: View?) {
        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener {
            onOfferCloseClick(this, it)
        }
        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener {
            onOfferBackClick(this, it)
        }
        view?.findViewById<ImageView>(R.id.ivPaymentOptionIcon)?.setOnClickListener {
            onPaymentOptionCloseClick(this, it)
        }
        val topLayout: RelativeLayout? = view?.findViewById(R.id.rlOfferToolbar)
        topLayout?.setOnClickListener {
            onOfferToolbarClick(topLayout, it)
        }
        bottomSheet?.childFragmentManager
            ?.beginTransaction()
            ?.let { transaction ->
                val fragment = OffersFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("offersList", InternalConfig.payuOfferArrayList)
                fragment.arguments = bundle
                transaction.replace(R.id.offersContainer, fragment, "BankFragment")?.commit()
            }
    }

    /**
     * Fills the order details sheet: the transaction id, the subtotal, the fee and GST rows, any
     * offer discount and total, the payUSIParams schedule, and the cart list.
     */
    fun bindOrderDetailsSheet(view: View?) {
        val transactionId: TextView? = view?.findViewById(R.id.tvTxn)
        transactionId?.text = String.format(
            getString(R.string.payu_txn_id_s),
            SdkUiInitializer.apiLayer?.payUPaymentParams?.transactionId
        )

        val subtotalCost: TextView? = view?.findViewById(R.id.tvSubtotalAmountValue)
        val convenienceFee: TextView? = view?.findViewById(R.id.tvConvenienceFeeValue)
        val gst: TextView? = view?.findViewById(R.id.tvGSTValue)
        val gstLayout: LinearLayout? = view?.findViewById(R.id.tvGstView)
        val convenienceFeeLayout: LinearLayout? = view?.findViewById(R.id.tvConvenienceFeeView)
        val offerDiscount: TextView? = view?.findViewById(R.id.tvOfferDiscountValue)
        val offerAndDiscountTxt: TextView? = view?.findViewById(R.id.tvOfferAndDiscount)
        val totalAmount: LinearLayout? = view?.findViewById(R.id.lvTotalamtView)
        val totalAmtVal: TextView? = view?.findViewById(R.id.tvTotalAmtValue)
        val offerLayout: LinearLayout? = view?.findViewById(R.id.lvOfferDiscountView)
        val removeOfferText: TextView? = view?.findViewById(R.id.tvremoveOffer)

        // Amounts print with two decimals; for example, a params amount of 100 shows as 100.00 in
        // the rupee string.
        subtotalCost?.text = getString(
            R.string.amount_with_rupee_symbol,
            String.format("%.2f", SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull())
        )
        val convenienceCost = viewModel?.baseamount
        // The fee row hides when the base amount is null or exactly the string 0.0. Any other text
        // is parsed; for example, 0 shows as 0.00.
        if (convenienceCost != "0.0" && convenienceCost != null) {
            convenienceFee?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", convenienceCost.toDouble())
            )
        } else {
            convenienceFeeLayout?.visibility = View.GONE
        }
        val gstAmount = viewModel?.taxamount
        // Example: a taxamount of 18.0 with a chargepercent of 18 shows 18.00(18%).
        if (gstAmount != "0.0" && gstAmount != null) {
            gst?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", viewModel?.taxamount?.toDouble()) + "(" + viewModel?.chargepercent + "%)"
            )
        } else {
            gstLayout?.visibility = View.GONE
        }

        // With an offer selected, a CASHBACK offer (in any letter case) keeps the full amount as
        // the total, while any other type shows the offer's discounted amount. The discount row
        // shows Utils.getOfferDiscountAmount. Without an offer, both rows hide.
        if (Utils.isOfferSelected()) {
            val isCashBackType =
                InternalConfig.offerInfo?.offerType?.equals("CASHBACK".uppercase(Locale.ROOT), true) == true
            if (isCashBackType) {
                offerAndDiscountTxt?.text = "CASHBACK"
                totalAmtVal?.text = getString(
                    R.string.amount_with_rupee_symbol,
                    String.format(
                        "%.2f",
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                    )
                )
            } else {
                totalAmtVal?.text = getString(
                    R.string.amount_with_rupee_symbol,
                    String.format(
                        "%.2f",
                        InternalConfig.offerInfo?.discountDetailsofOffers?.discountedAmount
                    )
                )
            }
            offerDiscount?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", Utils.getOfferDiscountAmount())
            )
        } else {
            offerLayout?.visibility = View.GONE
            totalAmount?.visibility = View.GONE
        }

        val siParams = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
        if (siParams != null) {
            val siDetails = view?.findViewById<LinearLayout>(R.id.llSiOrderDetails)
            siDetails?.visibility = View.VISIBLE

            val amountTextView: TextView? = view?.findViewById(R.id.tv_amount_value)
            val startDateTextView: TextView? = view?.findViewById(R.id.tv_start_date_value)
            val endDateTextView: TextView? = view?.findViewById(R.id.tv_end_date_value)

            // The schedule rows show the billing amount and the start and end dates converted from
            // year-month-day to day-month-year order.
            amountTextView?.text = getString(R.string.amount_with_rupee_symbol, siParams.billingAmount)
            startDateTextView?.text = Utils.convertYYYYMMDDTODDMMYYYY(siParams.paymentStartDate)
            endDateTextView?.text = Utils.convertYYYYMMDDTODDMMYYYY(siParams.paymentEndDate)
        }

        val list: RelativeLayout? = view?.findViewById(R.id.rlList)
        // The cart list shows only for non-empty cartDetails, with a fresh adapter on each bind.
        if (!cartDetails.isNullOrEmpty()) {
            list?.visibility = View.VISIBLE
            val rvCardDetails: RecyclerView? = view?.findViewById(R.id.rcvCardDetails)
            rvCardDetails?.layoutManager = LinearLayoutManager(this)
            val adapter = OrderDetailsListAdapter(cartDetails)
            rvCardDetails?.adapter = adapter
        } else {
            list?.visibility = View.GONE
        }

        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener {
            onOrderDetailsCloseClick(this, it)
        }

        removeOfferText?.setOnClickListener {
            onRemoveOfferClick(offerLayout, totalAmount, this, it)
        }
    }

    /**
     * Wires the manage sheet's rows: change phone, logout, and manage payment options.
     */
    fun bindManageSheet(view: View?) {
        view?.findViewById<RelativeLayout>(R.id.rlChangePhoneNumber)?.setOnClickListener {
            onChangePhoneClick(this, it)
        }
        view?.findViewById<RelativeLayout>(R.id.rlLogout)?.setOnClickListener {
            onLogoutClick(this, it)
        }
        view?.findViewById<RelativeLayout>(R.id.rlManagePaymentOption)?.setOnClickListener {
            onManagePaymentClick(this, it)
        }
    }

    /**
     * Called when the single sheet inflates, to decide what it shows. A sheet inflated while
     * isBottomSheetShown is false is dismissed. Otherwise the view is first stored in sheetView,
     * because the bind methods that the observers call read it. A restored saved card comes first,
     * then a restored pending option while hasPendingOption is set, then the view model's sheet
     * flags in the order checked below. Each flag fires the LiveData whose observer binds that
     * sheet.
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        if (!isBottomSheetShown) {
            roundedCornerBottomSheet.dismiss()
            return
        }
        sheetView = view
        val cardOption = savedCardOption
        if (cardOption != null) {
            // A sheet inflated from restored state is adopted as bottomSheet, so dismissSheets can
            // close it.
            if (bottomSheet == null) {
                bottomSheet = roundedCornerBottomSheet
            }
            bindSavedCardOption(cardOption, view)
        } else {
            val option = pendingPaymentOption
            if (option != null && hasPendingOption) {
                if (bottomSheet == null) {
                    bottomSheet = roundedCornerBottomSheet
                }
                // A restored option comes back as the base type, so a UPI or wallet option is
                // rebuilt as its subtype with the package name or phone saved beside it. Any other
                // type binds nothing but is still cleared below.
                if (option.paymentType == PaymentType.UPI) {
                    val newOption = UPIOption()
                    copyPaymentOption(newOption, pendingPaymentOption!!)
                    newOption.packageName = upiPackageName
                    bindPaymentOption(newOption, view)
                } else if (pendingPaymentOption?.paymentType == PaymentType.WALLET) {
                    val newOption = WalletOption()
                    copyPaymentOption(newOption, pendingPaymentOption!!)
                    newOption.phoneNumber = walletPhoneNumber
                    bindPaymentOption(newOption, view)
                }
                pendingPaymentOption = null
            } else {
                viewModel?.let {
                    // For the saved card flag, a food card goes to sodexoCardLiveData, and
                    // anything else, cast to SavedCardOption or to null, goes to
                    // savedCardLiveData. Both update the amount with the card's additional charge
                    // and GST.
                    if (it.showSavedCardSheet) {
                        val selected = it.selectedOption
                        if (selected is SodexoCardOption) {
                            it.sodexoCardLiveData.value = selected
                            it.updateAmount(
                                selected.cardBinInfo?.additionalCharge,
                                selected.cardBinInfo?.gst
                            )
                        } else {
                            val savedOption = selected as? SavedCardOption
                            it.savedCardLiveData.value = savedOption
                            it.updateAmount(
                                savedOption?.cardBinInfo?.additionalCharge,
                                savedOption?.cardBinInfo?.gst
                            )
                        }
                    } else if (it.showCancelConfirmation) {
                        it.showExitSheet.value = true
                    } else if (it.showBankSheet) {
                        // For the bank flag, the selected option goes to onPaymentOptionSelected,
                        // which stores it as pending and binds its pay button; the amount is
                        // updated with its charges.
                        it.selectedOptionLiveData.value = it.selectedOption
                        it.updateAmount(
                            it.selectedOption?.additionalCharge,
                            it.selectedOption?.gst
                        )
                    } else if (it.isOrderDetailsSheet) {
                        // Consumed here: a sheet opened over it (use offer, offers) binds as itself.
                        it.isOrderDetailsSheet = false
                        it.showOrderDetails.value = true
                    } else if (it.showOfferDetails) {
                        it.showOfferSheet.value = true
                    } else if (it.showUseOfferSheet) {
                        it.showPayByOfferSheet.value = true
                        it.updateAmount(
                            it.selectedOption?.additionalCharge,
                            it.selectedOption?.gst
                        )
                    } else if (it.showGlobalVaultSheet) {
                        it.globalVaultSheetLiveData.value = true
                    } else if (it.isManageSheet) {
                        it.showManageSheet.value = true
                    }
                }
            }
        }
    }

    /**
     * Runs when the sheet closes. It hides the keyboard, hides the card error and consent text,
     * and clears the view model's sheet state.
     */
    override fun handleBottomSheetClose() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        cardErrorText?.visibility = View.GONE
        consentText?.visibility = View.GONE
        viewModel?.resetSheetState()
    }

    /**
     * Clears the view model's sheet state, then dismisses the current sheet if there is one.
     */
    fun dismissSheets() {
        viewModel?.resetSheetState()
        bottomSheet?.dismiss()
    }

    /**
     * Dismisses the loader only while it is showing, and drops the instance so showPayuProgress
     * creates a new one.
     */
    fun dismissPayuProgress() {
        if (payuProgressDialog?.isShowing == true) {
            payuProgressDialog?.dismiss()
            payuProgressDialog = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The UPI app that was opened with the gateway's intent is back: the gateway tells how the payment ended.
        if (requestCode == PayUCheckoutProConstants.CP_UPI_APP_REQUEST_CODE) {
            viewModel?.let { SdkUiInitializer.apiLayer?.verifyPayment(it) }
        }
    }

    override fun onBackPressed() {
        handleBackNavigation()
    }

    /**
     * Handles taps only when MultipleClickHandler's check returns true. Header, toolbar, bottom
     * bar and payment section taps clear search focus and hide the tooltip. Order details taps
     * clear every sheet flag except the order one and post the order layout: showBottomSheet shows
     * it, getInflatedView sees isOrderDetailsSheet, and bindOrderDetailsSheet fills it. Offer taps
     * open the offer details, and the privacy link opens only when some app can handle it.
     */
    override fun onClick(v: View?) {
        if (MultipleClickHandler.isSafeOnClickListener()) {
            val id = v?.id
            if (id == R.id.collapsing_toolbar || id == R.id.anim_toolbar || id == R.id.rl_bottom_bar || id == R.id.llPaymentSection) {
                ViewUtils.clearFocusFromSearchView(this)
                ViewUtils.hideToolTip()
            } else if (id == R.id.transparentView) {
                viewModel?.let {
                    // overlayVisibleLiveData false removes the keyboard layout listener and hides the
                    // overlay, and hideTooltipLiveData true hides the tooltip.
                    it.overlayVisibleLiveData.value = false
                    it.hideTooltipLiveData.value = true
                }
            } else if (id == R.id.llOrderDetails || id == R.id.ivOrderDetailsCollapsed) {
                AnalyticsUtils.logCheckoutViewDetailsCTAClickEvent(applicationContext, "Amount Info", checkoutSource)
                viewModel?.let {
                    it.hideKeyboardLiveData.value = true
                    it.showSavedCardSheet = false
                    it.showCancelConfirmation = false
                    it.showBankSheet = false
                    it.showUseOfferSheet = false
                    it.isOrderDetailsSheet = true
                    it.showOfferDetails = false
                    it.showGlobalVaultSheet = false
                    it.isManageSheet = false
                    it.layoutResLiveData.value = R.layout.order_details_bottom_sheet_layout
                }
            } else if (id == R.id.tvOffer || id == R.id.ivOfferDetails || id == R.id.llOfferAndOrderDetails) {
                AnalyticsUtils.logCheckoutOfferDetailsCTAClickEvent(applicationContext, "Offers Info", checkoutSource)
                viewModel?.showOfferDetails()
            } else if (id == R.id.tvPrivacyPolicy) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.example/privacy-policy"))
                packageManager?.let {
                    if (intent.resolveActivity(it) != null) {
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Builds the screen in this order: window colours, layout, view lookups, contrast colours,
     * toolbar and view models. It then restores the pending option and saved card from the bundle,
     * and registers the observers last, since they need viewModel and adsViewModel to exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null means the superclass restores nothing from the saved bundle. The keys this
        // screen needs are read from savedInstanceState below.
        super.onCreate(null)
        SdkUiInitializer.apiLayer?.payUPaymentParams?.phone?.let {
            mobileNumber = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone ?: ""
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.one_payu_colorPrimaryDark)
        }
        setTheme(R.style.OnePayuTheme)
        setContentView(R.layout.activity_checkout_collapsing)

        bottomBarLayout = findViewById(R.id.rl_bottom_bar)
        paymentSectionLayout = findViewById(R.id.llPaymentSection)
        val llBottomView = findViewById<RelativeLayout>(R.id.rl_bottom_view)
        orderDetailsLayout = findViewById(R.id.llOrderDetails)
        adsLayout = findViewById(R.id.rl_bottom_ads)
        checkoutLayout = findViewById(R.id.rlCheckout)
        payuLogo = bottomBarLayout?.findViewById(R.id.ivPayuLogo)
        privacyPolicyText = bottomBarLayout?.findViewById(R.id.tvPrivacyPolicy)
        orderDetailsText = orderDetailsLayout?.findViewById(R.id.tv_order_details)
        orderDetailsIcon = orderDetailsLayout?.findViewById(R.id.ivOrderDetails)
        val payTextLayout = findViewById<RelativeLayout>(R.id.btnPaylayout)
        fragmentLayout = findViewById(R.id.rlfragment)
        adsBanner = adsLayout?.findViewById(R.id.tv_ads_banner)

        bottomBarLayout?.setOnClickListener(this)
        paymentSectionLayout?.setOnClickListener(this)

        val nestedScrollView: NestedScrollView? = findViewById(R.id.scrollViewActivity)
        nestedScrollView?.clipToOutline = true

        orderDetailsLayout?.setOnClickListener(this)
        // The bottom bar's logo and privacy text turn white on a dark primary colour and black on
        // a light one.
        if (ViewUtils.isDarkColor(ViewUtils.getComputedColor(this, R.color.one_payu_colorPrimary))) {
            payuLogo?.setColorFilter(
                resources.getColor(R.color.payu_color_ffffff), PorterDuff.Mode.SRC_IN
            )
            privacyPolicyText?.setTextColor(resources.getColor(R.color.payu_color_ffffff))
        } else {
            payuLogo?.setColorFilter(
                resources.getColor(R.color.payu_color_000000), PorterDuff.Mode.SRC_IN
            )
            privacyPolicyText?.setTextColor(resources.getColor(R.color.payu_color_000000))
        }

        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.clCheckout)
        appBarContainer = findViewById(R.id.rl_app_bar)
        privacyPolicyText?.setOnClickListener(this)
        initToolbar()
        // initViewModel must run before observeViewModel; with viewModel still null, every
        // registration there would be skipped.
        initViewModel(savedInstanceState)
        viewModel?.initOtpParser(this)
        orderDetailsText?.setTextColor(ContextCompat.getColor(this, R.color.one_payu_baseTextColor))
        orderDetailsText?.alpha = 0.8F
        orderDetailsIcon?.setColorFilter(
            ContextCompat.getColor(
                applicationContext,
                R.color.one_payu_baseTextColor
            ), PorterDuff.Mode.SRC_IN
        )
        orderDetailsIcon?.alpha = 0.8F

        cartDetails = SdkUiInitializer.apiLayer?.config?.cartDetails
        orderDetailsLayout?.visibility = View.VISIBLE
        SdkUiInitializer.apiLayer?.payUPaymentParams?.phone?.let {
            mobileNumber = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone ?: ""
        }

        if (savedInstanceState?.getBoolean("isBottomSheetVisible") != null) {
            isBottomSheetShown = savedInstanceState.getBoolean("isBottomSheetVisible")
        }

        // A saved pending option sets hasPendingOption, and its UPI package or wallet phone is
        // read back when present.
        if (savedInstanceState?.getParcelable<PaymentOption>("paymentOption") != null) {
            hasPendingOption = true
            pendingPaymentOption = savedInstanceState.getParcelable("paymentOption")
            if (savedInstanceState.get("packagename") != null) {
                upiPackageName = savedInstanceState.getString("packagename")
            }
            if (savedInstanceState.get("phonenumber") != null) {
                walletPhoneNumber = savedInstanceState.getString("phonenumber")
            }
        }

        // A saved card token rebuilds a SavedCardOption field by field, with bin info that carries
        // only the scheme and type, and makes it the view model's selected option. getInflatedView
        // binds it when the sheet inflates again.
        if (savedInstanceState?.getString("cardToken") != null) {
            hasPendingOption = true
            savedCardOption = SavedCardOption()
            val cardBinInfo = CardBinInfo()

            savedCardOption?.cardToken = savedInstanceState.getString("cardToken")
            if (savedInstanceState.getString("nameOnCard") != null) {
                savedCardOption?.nameOnCard = savedInstanceState.getString("nameOnCard")
            }
            if (savedInstanceState.getString("cardAlias") != null) {
                savedCardOption?.cardAlias = savedInstanceState.getString("cardAlias")
            }
            if (savedInstanceState.get("drawable") != null) {
                savedCardOption?.drawable = savedInstanceState.getParcelable("drawable")
            }
            if (savedInstanceState.getString("cardNumber") != null) {
                savedCardOption?.cardNumber = savedInstanceState.getString("cardNumber")
            }
            if (savedInstanceState.getString("bankName") != null) {
                savedCardOption?.bankName = savedInstanceState.getString("bankName")
            }
            if (savedInstanceState.get("paymentType") != null) {
                val paymentType = savedInstanceState.getSerializable("paymentType") as PaymentType
                savedCardOption?.paymentType = paymentType
            }
            if (savedInstanceState.get("cardScheme") != null) {
                cardBinInfo.cardScheme = savedInstanceState.getSerializable("cardScheme") as CardScheme
            }
            if (savedInstanceState.get("cardType") != null) {
                cardBinInfo.cardType = savedInstanceState.getSerializable("cardType") as CardType
            }
            savedCardOption?.cardBinInfo = cardBinInfo
            viewModel?.selectedOption = savedCardOption
        }
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.payu_checkout_menu, menu)
        return true
    }

    /**
     * The progress dialog is hidden on every destroy. The API layer reset, network receiver
     * removal and keyboard listener removal run only when no instance state was saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.hideProgressDialog()
        if (!isSavingState) {
            SdkUiInitializer.apiLayer?.reset()
            NetworkManager.unRegisterReceiver(applicationContext)
            ViewUtils.removeViewTreeListener(keyboardListener, savedCardSheetLayout)
        }
    }

    /**
     * Gaining focus on the CVV field posts the highlighted background id; other views and focus
     * loss post nothing.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v?.id == R.id.etCvv && hasFocus) {
            viewModel?.cvvBackgroundLiveData?.value =
                R.drawable.payu_rounded_corner_image_for_edittext_highlighted
        }
    }

    /**
     * Up goes through the same back handling as the system back key, and the manage item opens the
     * manage sheet. Both then fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBackNavigation()
        }
        if (item.itemId == R.id.payu_manage_menu) {
            viewModel?.showManageSheet()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu. The header's
     * offer link, collapsed order icon, offer icon and their container are looked up again in the
     * menu's action view, so those fields change here. The offer icon starts its shake animation,
     * and all four views route clicks to onClick.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.findItem(R.id.payu_custom_menu)
        val actionView = menuItem?.actionView
        offerTextView = actionView?.findViewById(R.id.tvOffer)
        orderDetailsCollapsedIcon = actionView?.findViewById(R.id.ivOrderDetailsCollapsed)
        offerIcon = actionView?.findViewById(R.id.ivOfferDetails)
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        animationSet.setAnimationListener(ShakeAnimationListener(this, animationSet))
        offerIcon?.startAnimation(animationSet)
        orderDetailsCollapsedIcon?.setColorFilter(
            ContextCompat.getColor(
                applicationContext,
                R.color.one_payu_baseTextColor
            ), PorterDuff.Mode.SRC_IN
        )
        orderDetailsCollapsedIcon?.visibility = View.VISIBLE
        offerAndOrderLayout = actionView?.findViewById(R.id.llOfferAndOrderDetails)
        offerTextView?.setOnClickListener(this)
        orderDetailsCollapsedIcon?.setOnClickListener(this)
        offerIcon?.setOnClickListener(this)
        offerAndOrderLayout?.setOnClickListener(this)
        // The vault's session can be managed once the payer has logged in to it.
        menu?.findItem(R.id.payu_manage_menu)?.isVisible = Utils.getGlobalVaultStoredUserToken(this).first.isNotEmpty()

        return true
    }

    /**
     * Writes the keys that onCreate reads back. The sheet is marked visible only when a sheet
     * fragment exists and either there is no view model or the offer details flag is off. A
     * selected saved card is saved field by field. The pending option is saved as a parcelable,
     * with its UPI package or wallet phone beside it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isSavingState = true
        val model = viewModel
        if (supportFragmentManager.findFragmentByTag("bottomSheetFragment") != null) {
            if (model == null || !model.showOfferDetails) {
                outState.putBoolean("isBottomSheetVisible", true)
            } else {
                outState.putBoolean("isBottomSheetVisible", false)
            }
        } else {
            outState.putBoolean("isBottomSheetVisible", false)
        }
        if (model?.selectedOption != null) {
            outState.putString("name", model.selectedOption?.bankName)
            outState.putBoolean("isPaymentDown", model.selectedOption!!.isBankDown)
        }
        if (model?.selectedOption != null && model.selectedOption is SavedCardOption) {
            val savedCardOption = model.selectedOption as SavedCardOption
            outState.putString("cardToken", savedCardOption.cardToken)
            outState.putString("nameOnCard", savedCardOption.nameOnCard)
            outState.putString("cardAlias", savedCardOption.cardAlias)
            outState.putString("bankName", savedCardOption.bankName)
            outState.putString("cardNumber", savedCardOption.cardNumber)
            outState.putSerializable("cardScheme", savedCardOption.cardBinInfo?.cardScheme)
            outState.putSerializable("cardType", savedCardOption.cardBinInfo?.cardType)
            outState.putSerializable("paymentType", savedCardOption.paymentType)
            outState.putParcelable("drawable", savedCardOption.drawable)
        }
        if (pendingPaymentOption != null) {
            outState.putParcelable("paymentOption", pendingPaymentOption)
            if (pendingPaymentOption is UPIOption) {
                outState.putString("packagename", (pendingPaymentOption as UPIOption).packageName)
            }
            if (pendingPaymentOption is WalletOption) {
                outState.putString("phonenumber", (pendingPaymentOption as WalletOption).phoneNumber)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        println("Alex onStop called")
        ViewUtils.hideSoftKeyboard(this)
    }

    /**
     * Receives the result of validateOfferDetails. A null result or isValid true logs and pays
     * with pendingPaymentOption; false or a null isValid does nothing here.
     */
    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        if (validateOfferInfo == null || validateOfferInfo.isValid == true) {
            pendingPaymentOption?.let {
                AnalyticsUtils.logMakePaymentEvent(applicationContext, it)
            }
            pendingPaymentOption?.let {
                viewModel?.proceedWithOption(it)
            }
        }
    }

    /**
     * Dismisses the dialog only while it is showing, and drops it so showProgressDialog builds a
     * new one.
     */
    fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Registers every observer with the activity as lifecycle owner, so each one runs only while
     * the activity is started and is removed at destroy. Each observer passes its value to a
     * companion function together with the activity.
     */
    fun observeViewModel() {
        viewModel?.fragmentLiveData?.observe(this, Observer<FragmentModel> { onFragmentChanged(this, it) })
        viewModel?.snackMessageLiveData?.observe(this, Observer<Event<String>> { onSnackBarEvent(this, it) })
        viewModel?.amountLiveData?.observe(this, Observer<String> { setAmountText(this, it) })
        viewModel?.merchantNameLiveData?.observe(this, Observer<String> { setTitleText(this, it) })
        viewModel?.merchantLogoLiveData?.observe(this, Observer<ImageDetails?> { setMerchantLogo(this, it) })
        viewModel?.layoutResLiveData?.observe(this, Observer<Int> { showBottomSheet(this, it) })
        viewModel?.progressLiveData?.observe(this, Observer<Boolean> { showProgressDialog(this, it) })
        viewModel?.loaderLiveData?.observe(this, Observer<Boolean> { showPayuProgress(this, it) })
        viewModel?.errorLiveData?.observe(this, Observer<ErrorResponse> { onPaymentError(this, it) })
        viewModel?.processingDoneLiveData?.observe(this, Observer<Boolean> { onFinishRequested(this, it) })
        viewModel?.hideBottomBarLiveData?.observe(this, Observer<Boolean> { setBottomBarVisibility(this, it) })
        viewModel?.hideHomeButtonLiveData?.observe(this, Observer<Boolean> { setActionBarVisible(this, it) })
        viewModel?.appBarExpandedLiveData?.observe(this, Observer<Boolean> { setAppBarExpanded(this, it) })
        viewModel?.hideKeyboardLiveData?.observe(this, Observer<Boolean> { onHideKeyboardRequested(this, it) })
        viewModel?.exitFlowLiveData?.observe(this, Observer<Boolean> { onPopBackStackRequested(this, it) })
        viewModel?.snackBarLiveData?.observe(this, Observer<SnackBarModel> { showSnackBarMessage(this, it) })
        viewModel?.globalVaultLoading?.observe(this, Observer<Boolean> { onDismissSheetRequested(this, it) })
        viewModel?.savedCardLiveData?.observe(this, Observer<SavedCardOption> { onSavedCardSelected(this, it) })
        viewModel?.sodexoCardLiveData?.observe(this, Observer<SodexoCardOption> { onSodexoCardSelected(this, it) })
        viewModel?.showExitSheet?.observe(this, Observer<Boolean> { onExitSheetVisible(this, it) })
        viewModel?.showOrderDetails?.observe(this, Observer<Boolean> { onOrderSheetVisible(this, it) })
        viewModel?.showOfferSheet?.observe(this, Observer<Boolean> { onOfferSheetVisible(this, it) })
        viewModel?.selectedOptionLiveData?.observe(this, Observer<PaymentOption> { onPaymentOptionSelected(this, it) })
        viewModel?.cvvLengthLiveData?.observe(this, Observer<Int> { onCvvLengthChanged(this, it) })
        viewModel?.cvvCompleteLiveData?.observe(this, Observer<Boolean> { updateVerifyButtonState(this, it) })
        viewModel?.tooltipLiveData?.observe(this, Observer<ToolTipModel> { showToolTip(this, it) })
        viewModel?.overlayVisibleLiveData?.observe(this, Observer<Boolean> { onTransparentViewVisibility(this, it) })
        viewModel?.hideTooltipLiveData?.observe(this, Observer<Boolean> { onTooltipHideRequested(it) })
        viewModel?.offerTextVisible?.observe(this, Observer<Boolean> { setOfferLayoutVisibility(this, it) })
        viewModel?.textLiveData?.observe(this, Observer<String> { setOfferText(this, it) })
        viewModel?.cvvBackgroundLiveData?.observe(this, Observer<Int> { onCvvBackgroundChanged(this, it) })
        viewModel?.siSupportedLiveData?.observe(this, Observer<Boolean> { updateCardErrorVisibility(this, it) })
        viewModel?.moreOptionsLiveData?.observe(this, Observer<ArrayList<PaymentMode>?> { onAdsFetchRequested(this, it) })
        // This observer is on adsViewModel, which initViewModel creates before this method runs.
        adsViewModel?.imageLiveData?.observe(this, Observer<ImageDetails> { onAdsImageLoaded(this, it) })
        viewModel?.transactionIdLiveData?.observe(this, Observer<String> { updateAdsPayuId(this, it) })
        viewModel?.payAgainLiveData?.observe(this, Observer<Event<Boolean>> { onPayAgainEvent(this, it) })
        viewModel?.showPayByOfferSheet?.observe(this, Observer<Boolean> { onPayByOffersVisible(this, it) })
        viewModel?.offersFetchedLiveData?.observe(this, Observer<Boolean> { onOffersLoaded(this, it) })
        viewModel?.statusMessageLiveData?.observe(this, Observer<String> { setCheckoutSource(this, it) })
        viewModel?.dataReadyLiveData?.observe(this, Observer<Boolean> { applyTheme(this, it) })
        viewModel?.globalVaultSheetLiveData?.observe(this, Observer<Boolean> { onPhoneNumberSheetVisible(this, it) })
        viewModel?.otpFlowLiveData?.observe(this, Observer<Boolean> { onOtpReadRequested(this, it) })
        viewModel?.resendCountLiveData?.observe(this, Observer<Int> { updateResendTimer(this, it) })
        viewModel?.resendTextLiveData?.observe(this, Observer<String> { showResendOtpError(this, it) })
        viewModel?.verifyCountLiveData?.observe(this, Observer<Int> { setSubmitProgress(this, it) })
        viewModel?.otpVerifiedLiveData?.observe(this, Observer<Boolean> { onOtpSubmitted(this, it) })
        viewModel?.otpErrorLiveData?.observe(this, Observer<String> { onVerifyOtpError(this, it) })
        viewModel?.otpExceededLiveData?.observe(this, Observer<Boolean> { setOtpLimitVisibility(this, it) })
        viewModel?.showManageSheet?.observe(this, Observer<Boolean> { onManageSheetVisible(this, it) })
        // The manage sheet's "Manage" opens the saved options (the saved cards) to manage.
        viewModel?.managePaymentOptionsLiveData?.observe(this, Observer<Boolean> { if (it) viewModel?.handleMoreOption(PaymentMode(PaymentType.CARD)) })
        viewModel?.phoneErrorLiveData?.observe(this, Observer<String> { showPhoneError(this, it) })
    }

    /**
     * fraction is the header's collapse, from 0 (expanded) to 1 (collapsed).
     */
    fun updateHeaderScale(fraction: Float) {
        // Boundaries: 0.15 falls in this branch. From 0.15 to 1 the amount fades to
        // (1 - fraction) * 0.35 and the logo shrinks to logoHeight * (1 - fraction). Example:
        // fraction = 0.5 with a 100 px logo gives 50 px and alpha 0.175.
        if (0.15f <= fraction && fraction <= 1.0f) {
            amountText?.let {
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
                it.alpha = (1 - fraction) * 0.35f
            }

            merchantLogo?.let { logo ->
                logo.requestLayout()
                // At exactly 1 the logo keeps whatever size it already has.
                if (fraction < 1.0f) {
                    val newImageViewSize = logoHeight - fraction * logoHeight
                    val layoutParams = logo.layoutParams
                    layoutParams.height = newImageViewSize.roundToInt()
                    layoutParams.width = newImageViewSize.roundToInt()
                }
            }
        } else if (0.0f <= fraction && fraction <= 0.15f) {
            amountText?.alpha = 1.0f
            merchantLogo?.let { logo ->
                logo.alpha = 1.0f
                // Only at 0 is the full size restored, and only when the height differs, so an
                // unchanged size does not reassign the params.
                if (fraction == 0.0f) {
                    val layoutParams = logo.layoutParams
                    val expectedSize = logoHeight.toInt()
                    if (layoutParams.height != expectedSize) {
                        layoutParams.height = expectedSize
                        layoutParams.width = expectedSize
                        logo.layoutParams = layoutParams
                    }
                }
            }
        }
    }

    /**
     * Before Lollipop nothing changes; from Lollipop on, the window draws its own status bar in
     * the given colour.
     */
    fun updateStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color
        }
    }

    /**
     * Gets the checkout view model from a factory built with an empty map. It connects the API
     * layer to the activity, with the view model passed for both of the remaining parameters. It
     * then schedules onDelayedInit 200 ms later on the main thread, and creates the ads view model
     * from the default provider.
     */
    fun initViewModel(bundle: Bundle?) {
        val map = HashMap<String, Any>()
        viewModel = ViewModelProvider(this, ViewModelFactory(application, map))
            .get(CheckoutViewModel::class.java)
        SdkUiInitializer.apiLayer?.connectListener(this, viewModel!!, viewModel!!)

        Handler().postDelayed({
            onDelayedInit(this, bundle)
        }, 200L)

        adsViewModel = ViewModelProvider(this).get(AdsImageViewModel::class.java)
    }

    /**
     * Reads the logo size and binds the header views. It sets text auto-sizing (amount 14 to 32
     * dip, pay text 12 to 14 dip, step 1), using the compat call on older releases, and hooks the
     * app bar offset listener. It installs the toolbar as the action bar with a back arrow tinted
     * to the base text colour and dims the toolbar's text views to 0.8 alpha.
     */
    fun initToolbar() {
        logoHeight = resources.getDimension(R.dimen.payu_merchant_logo_height)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        amountText = collapsingToolbar?.findViewById(R.id.tv_amount)
        payTextView = collapsingToolbar?.findViewById(R.id.tv_pay_text)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            amountText?.setAutoSizeTextTypeUniformWithConfiguration(14, 32, 1, TypedValue.COMPLEX_UNIT_DIP)
            payTextView?.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        } else {
            amountText?.let {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 14, 32, 1, TypedValue.COMPLEX_UNIT_DIP)
            }
            payTextView?.let {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 12, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
            }
        }
        merchantLogo = collapsingToolbar?.findViewById(R.id.img_merchant_logo)

        appBarLayout = findViewById(R.id.appbar)
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            onAppBarOffsetChanged(this, layout, offset)
        })
        if (!offerList.isNullOrEmpty()) {
            offerIcon?.visibility = View.VISIBLE
        } else {
            offerIcon?.visibility = View.GONE
        }

        collapsingToolbar?.setOnClickListener(this)

        val toolbar = requireViewById<Toolbar>(R.id.anim_toolbar)
        toolbar.setOnClickListener(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        for (i in 0 until toolbar.childCount) {
            if (toolbar.getChildAt(i) is TextView) {
                toolbar.getChildAt(i).alpha = 0.8F
            }
        }

        val backArrow = resources.getDrawable(R.drawable.payu_left_arrow)
        backArrow.colorFilter = PorterDuffColorFilter(
            resources.getColor(R.color.one_payu_baseTextColor),
            PorterDuff.Mode.SRC_IN
        )
        supportActionBar?.setHomeAsUpIndicator(backArrow)
    }

    /**
     * Looks up the OTP sheet's views into the fields that the OTP functions use. True shows the
     * OTP entry step; false shows the phone step and resets it to the verify buttons. Both paths
     * clear the error texts and wire cancel, verify and resend.
     */
    fun bindOtpLayout(sheetView: View?, isOtpVerification: Boolean) {
        val verifyOtpLayout: LinearLayout? =
            sheetView?.findViewById(R.id.llGlobalVaultOTPVerification)
        val verifyPhoneLayout: LinearLayout? =
            sheetView?.findViewById(R.id.llGlobalVaultPhoneNumberVerification)

        resendOtpErrorText = sheetView?.findViewById(R.id.tvResendOTPErrorGv)
        verifyOtpErrorText = sheetView?.findViewById(R.id.tvVerifyOTPErrorGv)
        otpReadProgress = sheetView?.findViewById(R.id.pbOtpReadGv)
        resendOtpText = sheetView?.findViewById(R.id.tvResendOtpGv)
        otpEditText = sheetView?.findViewById(R.id.etOtpGv)
        submittingLayout = sheetView?.findViewById(R.id.rlSubmitting_btnGv)
        verifyButtonsLayout = sheetView?.findViewById(R.id.llVerifyBtnsGv)
        submittingProgress = sheetView?.findViewById(R.id.pbSubmittingGv)
        otpLimitErrorText = sheetView?.findViewById(R.id.tvOTPVerificationLimitError)

        if (isOtpVerification) {
            verifyOtpLayout?.visibility = View.VISIBLE
            verifyPhoneLayout?.visibility = View.GONE
        } else {
            verifyOtpLayout?.visibility = View.GONE
            verifyPhoneLayout?.visibility = View.VISIBLE
            submittingLayout?.visibility = View.GONE
            verifyButtonsLayout?.visibility = View.VISIBLE
        }

        resendOtpErrorText?.text = ""
        verifyOtpErrorText?.text = ""

        sheetView?.findViewById<TextView>(R.id.tvCancelGv)?.setOnClickListener {
            onOtpCancelClick(this, it)
        }
        sheetView?.findViewById<TextView>(R.id.btnVerifyOTPGv)?.setOnClickListener {
            onVerifyOtpClick(this, it)
        }
        sheetView?.findViewById<TextView>(R.id.tvResendOtpGv)?.setOnClickListener {
            onResendOtpClick(this, it)
        }
    }
}
