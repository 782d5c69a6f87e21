/*
 * Builds every gateway call from one shared PaymentParams filled from the merchant's
 * PayUPaymentParams, and reads or writes checkout data kept in the CheckoutDataHolder singleton
 * (option lists, raw card BIN lookup data). Some calls write fields onto the shared params, so
 * those fields stay set for later requests built from it. connectListener must run before any call
 * that needs a hash: with no listener connected, no hash is asked for and the request never
 * starts. updatePaymentState goes from enforced states, through the MCP lookup and currency offer,
 * to the hashed payment post and its answer. reset drops the listeners and flags.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.HashGenerationListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.listeners.V2BaseTransactionListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.AdsPayuIdDetailsModel
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BaseConfig
import com.payu.base.models.CardOption
import com.payu.base.models.DrawableType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.models.AdsInformationHandler
import com.payu.checkoutpro.models.CardBinInfoHandler
import com.payu.checkoutpro.models.CardBinLookupHandler
import com.payu.checkoutpro.models.CheckoutDetailsHandler
import com.payu.checkoutpro.models.EligibilityRequest
import com.payu.checkoutpro.models.NetBankingEnforcedState
import com.payu.checkoutpro.models.OffersDetailsHandler
import com.payu.checkoutpro.models.ParamsRequest
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.PaymentVerificationRequest
import com.payu.checkoutpro.models.QuickPayMobileRequest
import com.payu.checkoutpro.models.QuickPayParamsRequest
import com.payu.checkoutpro.models.QuickPayRequest
import com.payu.checkoutpro.models.QuickPayVerifyOtpRequest
import com.payu.checkoutpro.models.ValidateOfferRequest
import com.payu.checkoutpro.models.CheckBalanceRequest
import com.payu.checkoutpro.models.DeleteSavedCardRequest
import com.payu.checkoutpro.utils.CheckoutDataHolder
import com.payu.checkoutpro.utils.CheckoutProConfigUtils
import com.payu.checkoutpro.utils.PayUCheckoutProConstants
import com.payu.checkoutpro.utils.PaymentDataHolder
import com.payu.checkoutpro.utils.ParserUtils
import com.payu.checkoutpro.utils.SigningStringHolder
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.adsinformation.AdsEventRequest
import com.payu.india.Model.adsinformation.PaymentAdsRequest
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.PostServiceTask
import com.payu.india.Tasks.TaskLauncher
import com.payu.paymentparamhelper.HashBuilder
import com.payu.paymentparamhelper.HashType
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PaymentPostParamsBuilder
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData
import com.payu.socketverification.core.PayUNetworkAsyncTask
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.QuickOptionsModel
import org.json.JSONException
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.Executors

/**
 * The API layer behind SdkUiInitializer.apiLayer: runs each call of the checkout screen through
 * the checkoutpro requests. A request that needs the merchant's hash asks the connected
 * transaction listener for the hash of its hashString (postservice calls: key|command|var1|,
 * signed calls: the signing string, through the v2 listener) and gets it back through
 * onHashGenerated.
 */
class PayUbizApiLayer(
    context: Context,
    private val paymentParams: PayUPaymentParams,
    @JvmField var payUCheckoutProConfig: PayUCheckoutProConfig?
) : BaseApiLayer() {

    /**
     * The application context is kept, not the caller's context, so this layer does not hold on to
     * an Activity; the Activity is stored separately by connectListener.
     */
    val context: Context = context.applicationContext
    /**
     * Shared by most requests. validateOfferDetails and getCardBinInfo write fields onto it, and
     * those values stay for any later request built from it. Payments use a fresh copy from
     * paymentParamsFor instead.
     */
    val payuBizparams: PaymentParams = newPaymentParams()
    /**
     * Set to true only by storeConfig after a successful configuration answer, and set back to
     * false by reset.
     */
    var configAPICompleted = false
    var checkoutAPICompleted = false
    /**
     * While true, updatePaymentState does not pay. It stores the model and toolbar in
     * isMakePaymentCalled, mcpPaymentModel and mcpToolbar.
     */
    var lookupApiInProgress = false
    var isMakePaymentCalled = false
    var mcpPaymentModel: PaymentModel? = null
    var mcpToolbar: Any? = null
    private var retries = 0
    private var activity: Activity? = null
    private var transactionListener: BaseTransactionListener? = null
    private var v2TransactionListener: V2BaseTransactionListener? = null

    /**
     * Both assignments are process-wide. The newest layer becomes SdkUiInitializer.apiLayer, and
     * its environment flag decides what newConfig returns and which payment endpoint is used.
     */
    init {
        ParserUtils.isProduction = paymentParams.isProductionEnvironment
        SdkUiInitializer.apiLayer = this
    }

    /**
     * Each call gives a new object with only the payer and order fields copied and the five udf
     * fields blanked, so nothing written onto payuBizparams carries over.
     */
    private fun newPaymentParams() = PaymentParams().apply {
        key = paymentParams.key
        txnId = paymentParams.transactionId
        amount = paymentParams.amount
        productInfo = paymentParams.productInfo
        firstName = paymentParams.firstName
        email = paymentParams.email
        phone = paymentParams.phone
        surl = paymentParams.surl
        furl = paymentParams.furl
        userToken = paymentParams.userCredential
        udf1 = ""
        udf2 = ""
        udf3 = ""
        udf4 = ""
        udf5 = ""
    }

    /**
     * The post-service hash string is the key, command and var1 joined by pipes with a trailing
     * pipe. For example, key K, command check_balance and var1 X give "K|check_balance|X|".
     */
    private fun postServiceHash(command: String, var1: String?) = "${payuBizparams.key}|$command|$var1|"

    /**
     * The listener gets a map holding hashName and hashString. The merchant's signature comes back
     * through the given listener under the hashName key, which each request reads.
     */
    private fun askHash(hashName: String?, hashString: String?, listener: HashGenerationListener) {
        transactionListener?.generateHash(hashMapOf("hashName" to hashName, "hashString" to hashString), listener)
    }

    /** Starts a signed call; its signing string goes to the merchant to be signed. */
    private fun runSigned(request: ParamsRequest) {
        // The holder is cleared first so that a signing string left by an earlier signed call is
        // never sent for this one. It is read right after execute returns, so only a string that
        // execute sets before returning is seen. If execute sets none, no hash is asked for.
        SigningStringHolder.signingGenerator = null
        request.execute()
        val signingString = SigningStringHolder.signingGenerator?.signingString ?: return
        // The request itself is the listener, so it receives the signed string through
        // onHashGenerated under its command name.
        v2TransactionListener?.generateV2Hash(
            hashMapOf("hashName" to request.getCommand(), "hashString" to signingString), request
        )
    }

    override fun getConfig(): BaseConfig? = payUCheckoutProConfig

    override fun getPayUPaymentParams(): PayUPaymentParams = paymentParams

    override fun getRetryCount(): Int = retries

    override fun setRetryCount(retryCount: Int) {
        retries = retryCount
    }

    override fun connectListener(
        activity: Activity?, transactionListener: BaseTransactionListener?,
        v2TransactionListener: V2BaseTransactionListener?
    ) {
        this.activity = activity
        this.transactionListener = transactionListener
        this.v2TransactionListener = v2TransactionListener
    }

    /**
     * get_sdk_configuration: the merchant's SDK configuration is stored with the host app's
     * version (CheckoutProConfigUtils reads it back while that version holds) and applied.
     */
    override fun fetchConfig() {
        val command = PayUCheckoutProConstants.SDK_CONFIGURATION
        val var1 = PayUCheckoutProConstants.CP_NAME_VALUE
        // The listener is a lambda that builds the post body only once the merchant's hash for
        // this command has arrived.
        askHash(command, postServiceHash(command, var1)) { hashes ->
            val post = MerchantWebServicePostParams(MerchantWebService().apply {
                key = payuBizparams.key
                this.command = command
                this.var1 = var1
                hash = hashes[command]
            }).merchantWebServicePostParams
            // A non-zero code from the post-params builder means the body could not be built, and
            // the configuration fetch ends without a request or any callback.
            if (post.code != 0) return@askHash
            val data = PayUNetworkAsyncTaskData().apply {
                httpMethod = "POST"
                url = PostServiceTask.POST_SERVICE_URL
                postData = post.result
            }
            PayUNetworkAsyncTask({ response, _ -> storeConfig(response) }, command).execute(data)
        }
    }

    /**
     * The configuration is stored and applied only when the answer parses as JSON and its status
     * is 1. Otherwise nothing is stored, and configAPICompleted stays false.
     */
    private fun storeConfig(response: String?) {
        val json = try {
            JSONObject(response ?: "")
        } catch (e: JSONException) {
            return
        }
        if (json.optInt("status") != 1) return
        // The host app's version is stored with the configuration so that CheckoutProConfigUtils
        // can tell whether the stored copy still matches the running app.
        json.put("app_version", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        context.getSharedPreferences(PayUCheckoutProConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit()
            .putString(PayUCheckoutProConstants.SP_CONFIG_KEY, json.toString()).apply()
        CheckoutProConfigUtils.applyMerchantConfig(json, payUCheckoutProConfig)
        configAPICompleted = true
    }

    override fun fetchPaymentOptions(listener: OnFetchPaymentOptionsListener) {
        // The progress dialog is shown before the hash is asked for. From here on the handler owns
        // the listener and the rest of the flow.
        listener.showProgressDialog(true)
        // A missing transaction id is sent as an empty text. The same value is used for both the
        // handler and the hash's var1, so they match.
        val txnId = payuBizparams.txnId ?: ""
        val handler = CheckoutDetailsHandler(CheckoutDataHolder.payuResponse, this, payuBizparams, txnId, listener)
        askHash(handler.getCommand(), postServiceHash(handler.getCommand(), txnId), handler)
    }

    override fun fetchOfferDetails(listener: OnFetchOffersDetailsListener) {
        runSigned(OffersDetailsHandler(payuBizparams, paymentParams, listener))
    }

    override fun validateOfferDetails(
        category: String?, cardNumber: String?, paymentCode: String?, cardToken: String?,
        listener: OnValidateOfferListener
    ) {
        // These five values are written onto the shared params before the signed request reads
        // them, and they stay there afterwards. The offer key comes from the offer info currently
        // held in InternalConfig.
        payuBizparams.category = category
        payuBizparams.cardNumber = cardNumber
        payuBizparams.paymentCode = paymentCode
        payuBizparams.cardToken = cardToken
        payuBizparams.offerKey = InternalConfig.offerInfo?.offerKey
        runSigned(ValidateOfferRequest(payuBizparams, paymentParams, listener))
    }

    override fun fetchAdsInformation(listener: OnFetchAdsInformationListener) {
        AdsInformationHandler(payuBizparams, paymentParams, listener).execute()
    }

    override fun saveAdsImpression(requestId: String?) {
        // The impression event is sent under the merchant key with a fresh config, and nothing
        // reports back.
        TaskLauncher(payuBizparams.key, newConfig())
            .submitAdsImpression(AdsEventRequest.Builder().setRequestId(requestId).setEvent("impression").build())
    }

    override fun updateAdsPayUId(adsPayuIdDetails: AdsPayuIdDetailsModel) {
        TaskLauncher(payuBizparams.key, newConfig()).submitAdsUpdate(
            PaymentAdsRequest.Builder().setRequestId(adsPayuIdDetails.requestId)
                .setPayuId(adsPayuIdDetails.payuId).setSource(adsPayuIdDetails.source).build()
        )
    }

    /**
     * The environment is 0 when ParserUtils.isProduction is true and 2 otherwise, following the
     * flag set in init.
     */
    private fun newConfig() = PayuConfig().apply { environment = if (ParserUtils.isProduction) 0 else 2 }

    override fun callLookupApi(cardOption: CardOption, listener: OnLookupApiListener) {
        val txnId = payuBizparams.txnId ?: ""
        // The previous card's lookup data is cleared first so that updatePaymentState never offers
        // currencies from a different card.
        CheckoutDataHolder.rawCardBinInfo = null
        val handler = CardBinLookupHandler(
            payuBizparams, transactionListener, this, txnId, cardOption,
            cardOption.cardNumber ?: "", cardOption.cardToken ?: "", listener
        )
        askHash(handler.getCommand(), postServiceHash(handler.getCommand(), txnId), handler)
    }

    override fun getCardBinInfo(cardBin: String?, listener: OnCardBinInfoListener) {
        // The BIN is written onto the shared params, where the handler and the hash read it.
        // Because of this, two BIN requests must not overlap (see fillCardBinInfo).
        payuBizparams.cardBin = cardBin
        // The last argument is true only when the shared params carry SI params.
        val handler = CardBinInfoHandler(context, payuBizparams, listener, payuBizparams.siParams != null)
        val hashParams = HashBuilder().buildHashParamsForKey(payuBizparams.key, HashType.BinInfoHash)
        askHash(hashParams["hashName"], hashParams["hashString"], handler)
    }

    /**
     * The hash's var1 is what each check sends: OlaMoney's eligibility JSON for a wallet, the VPA
     * for UPI, the transaction for EMI and BNPL.
     */
    override fun verifyEligibilityAPI(paymentOption: PaymentOption, listener: VerifyServiceListener) {
        val request = EligibilityRequest(paymentOption, this, payuBizparams.txnId, listener)
        request.activity = activity
        // A wallet sends a JSON object with amount, txnid, mobile_number, first_name, a fixed bank
        // code and blank email and last name. For example, a UPI option with VPA a@b gives var1
        // "a@b", and the same var1 is used in the hash.
        val var1 = when (paymentOption) {
            is WalletOption -> JSONObject().put("amount", payuBizparams.amount).put("txnid", payuBizparams.txnId)
                .put("mobile_number", paymentOption.phoneNumber).put("first_name", payuBizparams.firstName)
                .put("bankCode", "OLAM").put("email", "").put("last_name", "").toString()
            is UPIOption -> paymentOption.vpa
            else -> payuBizparams.txnId
        }
        askHash(request.getCommand(), postServiceHash(request.getCommand(), var1), request)
    }

    override fun verifyPayment(listener: PaymentVerificationListener) {
        val request = PaymentVerificationRequest(payuBizparams, listener)
        // The hash's var1 is the transaction id of the shared params.
        askHash(request.getCommand(), postServiceHash(request.getCommand(), payuBizparams.txnId), request)
    }

    override fun fetchQuickPay(
        command: GlobalVaultAPIsCommand, params: HashMap<String, String>, listener: OnGVQuickPayListener
    ) {
        when (command) {
            // Only the vault list is a signed call. Every listener callback except onSuccess is
            // passed straight to the caller's listener by Kotlin delegation. The OTP commands
            // start their requests directly without asking for a hash here.
            GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST ->
                runSigned(QuickPayParamsRequest(payuBizparams, paymentParams, params, object : OnGVQuickPayListener by listener {
                    // The saved cards get their BIN's information (scheme, domestic, issuing bank) before the list goes on.
                    override fun onSuccess(response: Any) = fillCardBinInfo(
                        (response as? QuickOptionsModel)?.quickOptionsList.orEmpty().flatMap { it.optionDetail.orEmpty() }
                            .filterIsInstance<SavedCardOption>()) { listener.onSuccess(response) }
                }))
            GlobalVaultAPIsCommand.SEND_OTP -> QuickPayMobileRequest(payuBizparams, paymentParams, params, listener).execute()
            GlobalVaultAPIsCommand.RESEND_OTP -> QuickPayRequest(payuBizparams, paymentParams, params, listener).execute()
            GlobalVaultAPIsCommand.VERIFY_OTP -> QuickPayVerifyOtpRequest(payuBizparams, paymentParams, params, listener).execute()
        }
    }

    /** Asks the BIN information of each card in turn (one BIN at a time in the params), then calls done. */
    private fun fillCardBinInfo(cards: List<SavedCardOption>, done: () -> Unit) {
        // An empty list calls done at once. Each card waits for the previous answer before the
        // next request because getCardBinInfo uses the shared cardBin field. For example, three
        // cards give three requests in a row and then one call to done.
        val card = cards.firstOrNull() ?: return done()
        getCardBinInfo(card.cardBinInfo?.binNumber, OnCardBinInfoListener { info ->
            info?.let { card.cardBinInfo = it.apply { binNumber = card.cardBinInfo?.binNumber } }
            fillCardBinInfo(cards.drop(1), done)
        })
    }

    override fun emiDetails(listener: OnEmiDetailsListener) {
        // When no EMI list is held, an empty list is passed, so the listener always gets a
        // non-null value.
        listener.emiDetailsReceived(PaymentDataHolder.emiList ?: ArrayList())
    }

    /**
     * This is null when there is no config or no enforced payment list. Otherwise
     * NetBankingEnforcedState decides the state from that list.
     */
    override fun getEnforcedState(): PaymentState? =
        payUCheckoutProConfig?.enforcePaymentList?.let { NetBankingEnforcedState(it).getPaymentState() }

    /** Asks the balance of each Sodexo card not yet fetched (check_balance, var1 its source and the payer). */
    override fun getBalanceFromSodexo(listener: OnFetchPaymentOptionsListener) {
        for (option in unfetched(PaymentType.SODEXO)) {
            // The source id is the option's bankCode entry in otherParams, or absent when
            // otherParams is not a map. Each option gets its own request.
            checkBalance(option, JSONObject().put("sourceId", (option.otherParams as? Map<*, *>)?.get("bankCode"))
                .put("mobileNumber", paymentParams.phone), listener)
        }
    }

    /** Asks the balance of the closed-loop wallet (check_balance, var1 the wallet, the payer and the action). */
    override fun getBalanceForClosedLoopWallet(
        walletIdentifier: String?, phone: String?, action: String?, listener: OnFetchPaymentOptionsListener
    ) {
        for (option in unfetched(PaymentType.CLOSED_LOOP_WALLET)) {
            checkBalance(option, JSONObject().put("walletIdentifier", walletIdentifier).put("mobileNumber", phone)
                .put("action", action), listener)
        }
    }

    /**
     * Quick and more options are searched together. Only SodexoCardOption entries whose
     * fetchedStatus is still 0 are returned, and CheckBalanceRequest sets it to 1 after a
     * successful check.
     */
    private fun unfetched(type: PaymentType): List<SodexoCardOption> =
        (CheckoutDataHolder.quickOptionsList.orEmpty() + CheckoutDataHolder.moreOptionsList.orEmpty())
            .filter { it.type == type }.flatMap { it.optionDetail.orEmpty() }
            .filterIsInstance<SodexoCardOption>().filter { it.fetchedStatus == 0 }

    private fun checkBalance(option: SodexoCardOption, var1: JSONObject, listener: OnFetchPaymentOptionsListener) {
        val request = CheckBalanceRequest(payuBizparams, option, var1.toString(), listener)
        // The same JSON text goes into the request and into the hash string, so the signature
        // covers exactly what is posted.
        askHash(request.getCommand(), postServiceHash(request.getCommand(), var1.toString()), request)
    }

    /** Deletes the saved card from the payer's saved options (delete_user_card, var1 the card's token and the payer). */
    override fun deleteSavedOption(paymentOption: PaymentOption, listener: OnDeleteSavedOptionListener) {
        // The JSON holds the card token and the payer's phone. The same string is used as both the
        // request's var1 and the hash's var1.
        val var1 = JSONObject().put("cardToken", (paymentOption as? CardOption)?.cardToken)
            .put("mobileNumber", paymentParams.phone).toString()
        val request = DeleteSavedCardRequest(payuBizparams, var1, listener)
        askHash(request.getCommand(), postServiceHash(request.getCommand(), var1), request)
    }

    fun showQuickOption(listener: OnFetchPaymentOptionsListener) {
        // The cached lists are passed to the listener again as they are, with no new request.
        listener.onQuickOptionsFetched(CheckoutDataHolder.quickOptionsList, false)
        listener.onMoreOptionsFetched(CheckoutDataHolder.moreOptionsList)
    }

    /** A Sodexo card's balance is asked for when the checkout details hold Sodexo. */
    fun checkBalanceForSodexoApiObject(response: PayuResponse, listener: OnFetchPaymentOptionsListener) {
        if (response.isSodexoAvailable) getBalanceFromSodexo(listener)
    }

    /** A closed-loop wallet's balance is asked for when the merchant has one and the payer a phone. */
    fun checkBalanceForClosedLoopWalletApiObject(response: PayuResponse, listener: OnFetchPaymentOptionsListener) {
        val walletIdentifier = InternalConfig.getWalletIdentifier()
        val phone = paymentParams.phone
        if (response.isClosedLoopWalletAvailable && walletIdentifier != null && phone != null) {
            // The action is always "PAY" on this path.
            getBalanceForClosedLoopWallet(walletIdentifier, phone, "PAY", listener)
        }
    }

    /**
     * Clears the pending payment held during a lookup and the stored lookup data. This runs before
     * each payment is posted and on reset.
     */
    fun resetMcpFlags() {
        lookupApiInProgress = false
        isMakePaymentCalled = false
        mcpPaymentModel = null
        mcpToolbar = null
        CheckoutDataHolder.rawCardBinInfo = null
    }

    /**
     * A model without a state whose option the gateway marks for a phone check (MobileEligibility)
     * takes that state. A state other than Default goes to the screen's next state. While an MCP
     * lookup runs the payment waits for it; a card from abroad that the lookup converted is first
     * offered in its currencies (MCP), and the one picked pays. Otherwise the payment post
     * (PaymentPostParamsBuilder) is hashed by the merchant and sent to the gateway; its answer ends
     * the payment as a success or a failure, or, for a UPI app, is the intent that the app pays.
     */
    override fun updatePaymentState(paymentModel: PaymentModel?, toolbar: Any?) {
        // Without a model or an option, nothing happens.
        val option = paymentModel?.paymentOption ?: return
        // A gateway mark on the option turns a model with no state into MobileEligibility, so the
        // payer is first asked for a phone.
        if (paymentModel.paymentFlowState == null && (option.otherParams as? Map<*, *>)?.get("paymentState") == PaymentState.MobileEligibility.name) {
            paymentModel.paymentFlowState = PaymentFlowState().apply { paymentState = PaymentState.MobileEligibility }
        }
        val state = paymentModel.paymentFlowState?.paymentState
        // A state other than Default whose input is still missing sends the model to the screen's
        // next state. Once stateInputGiven is true, the same model goes on to payment.
        if (state != null && state != PaymentState.Default && !stateInputGiven(option, state)) {
            transactionListener?.loadNextState(paymentModel)
            return
        }
        // The payment is stored rather than dropped, with isMakePaymentCalled recording that a
        // payment was asked for during the lookup.
        if (lookupApiInProgress) {
            isMakePaymentCalled = true
            mcpPaymentModel = paymentModel
            mcpToolbar = toolbar
            return
        }
        val conversions = CheckoutDataHolder.rawCardBinInfo?.optJSONArray("mcpConversionBeans")
        // The currency offer needs all of these: no state yet, a card whose BIN info says
        // non-domestic (an unknown value does not count), conversions from the lookup, and no
        // lookupId. The lookupId added by currencyOption marks an option already picked, so it is
        // not offered again.
        if (state == null && option is CardOption && option.cardBinInfo?.isDomestic == false && conversions != null &&
            (option.otherParams as? Map<*, *>)?.containsKey("lookupId") != true) {
            paymentModel.paymentFlowState = PaymentFlowState().apply { paymentState = PaymentState.MCP }
            // There is one option per conversion entry. For example, two entries give two card
            // options labelled with their currency and amount.
            paymentModel.paymentOptionList = (0 until conversions.length()).mapTo(ArrayList()) { currencyOption(option, conversions.getJSONObject(it)) }
            transactionListener?.loadNextState(paymentModel)
            return
        }
        // The flags are cleared before posting, so a payment that was stored during a lookup is
        // not made again.
        resetMcpFlags()
        val params = paymentParamsFor(option)
        // The payment hash is built from the fresh params. Its hashName is the key used both for
        // the listener request and for reading the answer.
        val hashParams = HashBuilder().buildHashParams(HashType.PaymentHash, params)
        transactionListener?.showProgressDialog(true)
        askHash(hashParams["hashName"], hashParams["hashString"]) { hashes ->
            params.hash = hashes[hashParams["hashName"]]
            val postData = try {
                // The builder rejects incomplete params with IllegalArgumentException, and its
                // message is passed to onError. No request is sent in that case.
                PaymentPostParamsBuilder(params, option.paymentType?.name).paymentPostParams.postData
            } catch (e: IllegalArgumentException) {
                reportError(e.message)
                return@askHash
            }
            val data = PayUNetworkAsyncTaskData().apply {
                httpMethod = "POST"
                // The endpoint is chosen only by ParserUtils.isProduction.
                url = if (ParserUtils.isProduction) "https://api.gateway.example/_payment" else "https://sandbox.gateway.example/_payment"
                this.postData = postData
            }
            // Only a UPI option passes its app package. For every other option the value is null,
            // so onPaymentResponse never opens an app.
            PayUNetworkAsyncTask({ response, _ -> onPaymentResponse(response, (option as? UPIOption)?.packageName) }, "payment").execute(data)
        }
    }

    /** The card offered in one currency of its lookup, named by the amount in it; it carries the lookup. */
    private fun currencyOption(card: CardOption, conversion: JSONObject) = CardOption().apply {
        cardNumber = card.cardNumber
        expiryMonth = card.expiryMonth
        expiryYear = card.expiryYear
        cvv = card.cvv
        cardToken = card.cardToken
        cardBinInfo = card.cardBinInfo
        paymentType = card.paymentType
        additionalCharge = card.additionalCharge
        bankName = conversion.optString("offerCurrency") + " " + conversion.optString("offerAmount")
        // otherParams is copied into a new map, so the original card's map is left unchanged. The
        // lookupId comes from the lookup data held at the time the option is built.
        otherParams = HashMap(card.otherParams as? Map<*, *> ?: emptyMap<Any, Any>()).apply {
            put("lookupId", CheckoutDataHolder.rawCardBinInfo?.optString("lookupId"))
        }
    }

    /** The input that the state asks the payer for (the VPA or UPI's phone, phone or card) is in the option, so the payment goes on. */
    private fun stateInputGiven(option: PaymentOption, state: PaymentState): Boolean = when (state) {
        // A UPI option counts as complete with either a VPA or a phone. Any other option type
        // never satisfies VPAEligibility.
        PaymentState.VPAEligibility -> option is UPIOption && (!option.vpa.isNullOrEmpty() || !option.phoneNumber.isNullOrEmpty())
        PaymentState.MobileEligibility -> !option.phoneNumber.isNullOrEmpty()
        // For all three tenure states, only a card option with a card number counts as complete.
        // Any state not listed here returns false.
        PaymentState.CardTenureEligibility, PaymentState.CardnumMobileTenureEligibility, PaymentState.CardMobileTenureEligibility ->
            option is CardOption && !option.cardNumber.isNullOrEmpty()
        else -> false
    }

    private fun paymentParamsFor(option: PaymentOption) = newPaymentParams().apply {
        // bankCode is taken only when otherParams is a map holding a String under that key.
        // Otherwise it is null.
        bankCode = (option.otherParams as? Map<*, *>)?.get("bankCode") as? String
        offerKey = InternalConfig.offerInfo?.offerKey
        // The phone that the payer typed (wallet, UPI by phone, EMI, BNPL) is the one posted.
        option.phoneNumber?.takeIf { it.isNotEmpty() }?.let { phone = it }
        when (option) {
            is UPIOption -> vpa = option.vpa
            is CardOption -> {
                cardNumber = option.cardNumber
                expiryMonth = option.expiryMonth
                expiryYear = option.expiryYear
                cvv = option.cvv
                cardToken = option.cardToken
            }
        }
    }

    private fun onPaymentResponse(response: String?, upiApp: String?) {
        // The progress dialog is hidden before any outcome, including an unparsable answer.
        transactionListener?.showProgressDialog(false)
        val json = try {
            JSONObject(response ?: "")
        } catch (e: JSONException) {
            // For an answer that is not JSON, the raw answer text becomes the error message.
            reportError(response)
            return
        }
        // A UPI app pays the gateway's intent; once it is back, the checkout verifies the payment.
        val intentUri = json.optString("intentURIData")
        // An app is opened only when a package was given and intentURIData starts with the UPI
        // intent prefix. Otherwise the answer ends the payment below.
        if (upiApp != null && intentUri.startsWith(PayUCheckoutProConstants.CP_UPI_INTENT_PREFIX)) {
            activity?.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(intentUri)).setPackage(upiApp),
                PayUCheckoutProConstants.CP_UPI_APP_REQUEST_CODE)
            return
        }
        val result = hashMapOf<String, Any?>("payuResponse" to json, "merchantResponse" to null)
        // The status is compared ignoring case, so "SUCCESS" counts as success. A missing or
        // different status counts as failure, and merchantResponse is always null here.
        if (json.optString("status").equals("success", true)) {
            transactionListener?.onPaymentSuccess(result)
        } else {
            transactionListener?.onPaymentFailure(result)
        }
    }

    private fun reportError(message: String?) {
        transactionListener?.showProgressDialog(false)
        transactionListener?.onError(ErrorResponse().apply { errorMessage = message })
    }

    override fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener) {
        // When the default icon cannot be loaded, the listener is never called.
        context.getDrawable(imageParam.defaultIcon)?.let {
            listener.onImageGenerated(ImageDetails(DrawableType.PictureDrawable, it))
        }
    }

    override fun getBitmapImageFormURL(url: String, listener: OnFetchImageListener) {
        // Each call creates its own single-thread executor. Calling shutdown after submitting lets
        // the queued download finish and then ends the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // A failed download or an undecodable image produces no callback at all.
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            } ?: return@execute
            // The bitmap is decoded on the worker thread, and the listener is called on the main
            // thread.
            Handler(Looper.getMainLooper()).post {
                listener.onImageGenerated(ImageDetails(DrawableType.PictureDrawable, BitmapDrawable(context.resources, bitmap)))
            }
        }
        executor.shutdown()
    }

    /**
     * After reset the listeners are gone, so hash requests made later do nothing until
     * connectListener runs again. The checkout details are marked pending for the next fetch.
     */
    override fun reset() {
        resetMcpFlags()
        checkoutAPICompleted = false
        configAPICompleted = false
        CheckoutDataHolder.checkoutDetailsPending = true
        activity = null
        transactionListener = null
        v2TransactionListener = null
    }
}
