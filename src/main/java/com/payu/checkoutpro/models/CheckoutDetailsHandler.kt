/*
 * Fetches checkout details for a transaction and applies them to the shared checkout state.
 * onHashGenerated hands the get_checkout_details hash to execute, which posts a MerchantWebService
 * request through CheckoutDetailsTask. The answer comes back to onCheckoutDetailsResponse. On
 * success that callback trims each payment category to its allowed states and applies stored
 * merchant config if the config API has not completed. It then fills CheckoutDataHolder and
 * InternalConfig and asks the API layer to show quick options and check Sodexo and closed-loop
 * wallet balances. Failures go to the OnFetchPaymentOptionsListener.
 */
package com.payu.checkoutpro.models

import android.content.Context
import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentState
import com.payu.checkoutpro.R
import com.payu.checkoutpro.handlers.PaymentDetailsFilter
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutDataHolder
import com.payu.checkoutpro.utils.CheckoutProConfigUtils
import com.payu.india.Model.PayuResponse
import java.util.HashMap

class CheckoutDetailsHandler(
    @JvmField val storedResponse: PayuResponse?,
    @JvmField val apiLayer: PayUbizApiLayer,
    paymentParams: com.payu.paymentparamhelper.PaymentParams,
    @JvmField val transactionId: String,
    listener: Any?
) : HashCallbackRequest(paymentParams, listener), com.payu.india.Interfaces.CheckoutDetailsListener {

    override fun getCommand(): String {
        return "get_checkout_details"
    }

    /**
     * Set in init by casting the constructor listener, which throws if that listener is null or of
     * another type. Every progress, options and error callback of this class goes through it.
     */
    @JvmField
    val optionsListener: OnFetchPaymentOptionsListener

    init {
        this.optionsListener = listener as OnFetchPaymentOptionsListener
    }


    override fun onCheckoutDetailsResponse(response: PayuResponse?) {
        val dataObject = response?.responseStatus
        val status = dataObject?.status
        // A null response or status fails this test and is reported as an error whose message and
        // code are both null.
        if (status.equals("SUCCESS", true)) {
            // Set as soon as the status is SUCCESS, before any of the response data is processed.
            apiLayer.checkoutAPICompleted = true

            // Each available category goes to PaymentDetailsFilter with the PaymentState names
            // allowed for it. For example, net banking lists Default and BankDetails, and Sodexo
            // lists only FullCard.
            response?.let {
                if (it.isCcEmiAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.ccEmi,
                        PaymentState.CardTenureEligibility.name
                    )
                }
                if (it.isDcEmiAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.dcEmi,
                        PaymentState.CardnumMobileTenureEligibility.name,
                        PaymentState.CardMobileTenureEligibility.name
                    )
                }
                if (it.isCardlessEmiAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.cardlessEmi,
                        PaymentState.CardnumTenureEligibility.name,
                        PaymentState.MobileEligibility.name,
                        PaymentState.MobilePanTenureEligibility.name
                    )
                }
                if (it.isBnplAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.bnpl,
                        PaymentState.Default.name,
                        PaymentState.MobileEligibility.name
                    )
                }
                if (it.isSodexoAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.sodexo,
                        PaymentState.FullCard.name
                    )
                }
                if (it.isNetBankingAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.netBanking,
                        PaymentState.Default.name,
                        PaymentState.BankDetails.name
                    )
                }
                if (it.isUpiAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.upi,
                        PaymentState.Default.name,
                        PaymentState.INTENT.name,
                        PaymentState.VPAEligibility.name
                    )
                }
                // These three single options are checked as a whole and set to null on the
                // response when PaymentDetailsFilter rejects their state.
                if(it.isGenericIntentAvailable() && !PaymentDetailsFilter.isAllowedState(it.genericIntent)) {
                    it.setGenericIntent(null)
                }
                if(it.isGooglePayAvailable() && !PaymentDetailsFilter.isAllowedState(it.googlePay)) {
                    it.setGooglePay(null)
                }
                if(it.isPhonePeAvailable() && !PaymentDetailsFilter.isAllowedState(it.phonePe)) {
                    it.setPhonePe(null)
                }
                if (it.isClosedLoopWalletAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.closedLoopWallet,
                        PaymentState.MobileEligibility.name
                    )
                }
                if(it.isWalletAvailable()) {
                    PaymentDetailsFilter.filterAllowedDetails(
                        it.wallet,
                        PaymentState.Default.name,
                        PaymentState.MobileEligibility.name
                    )
                }
            }

            // When the config API has not finished, a valid stored merchant config is applied to
            // the API layer's checkout config; with no stored config nothing changes.
            if(!this.apiLayer.configAPICompleted) {

                val context = this.apiLayer.context
                val payUCheckoutProConfig = this.apiLayer.payUCheckoutProConfig

                val merConfig = CheckoutProConfigUtils.getValidStoredConfig(context)

                if(merConfig != null) {
                    CheckoutProConfigUtils.applyMerchantConfig(merConfig,payUCheckoutProConfig)
                }

            }

            CheckoutDataHolder.checkoutInfo = response?.checkoutDetails

            response?.let {
                // Clears the pending flag and processes this response before updatePaymentModel
                // applies the stored response given to the constructor.
                CheckoutDataHolder.checkoutDetailsPending = false
                CheckoutDataHolder.merchantDetail = it.merchantInfo?.detail
                CheckoutDataHolder.processCheckoutResponse(apiLayer, it)

                CheckoutDataHolder.updatePaymentModel(storedResponse)

                // Each flag is only applied when the merchant config is present
                it.merchantInfo?.config?.let { config -> InternalConfig.adsEnabled = config.isAdsEnabled }
                it.merchantInfo?.config?.let { config -> InternalConfig.quickPayEnabled = config.isQuickPayEnabled }
                it.merchantInfo?.config?.let { config -> InternalConfig.enableInternal3DSS = config.isEnableInternal3DSS }
                it.merchantInfo?.config?.let { config -> InternalConfig.internationalOn3DSS = config.isInternationalOn3DSS }
                it.merchantInfo?.config?.let { config -> InternalConfig.enable3dsSDK = config.isEnable3dsSDK }
                // Unlike the flags above, these two are assigned even when merchant info or its
                // config is null, which sets them to null.
                InternalConfig.logo = it.merchantInfo?.logo
                InternalConfig.threeDSSupportedBankList = it.merchantInfo?.config?.threeDSSupportedBankList
                InternalConfig.oneClickPayBankCodes = it.merchantInfo.oneClickPayBankCodes

                // The dialog is hidden before showQuickOption runs. The Sodexo and closed-loop
                // wallet balance checks follow in that order.
                optionsListener.showProgressDialog(false)
                apiLayer.showQuickOption(optionsListener)

                apiLayer.checkBalanceForSodexoApiObject(it, optionsListener)
                // The wallet identifier is only overwritten when the merchant info has one. It is
                // set before the closed-loop wallet balance check.
                it.merchantInfo?.walletIdentifier?.let {
                    InternalConfig.walletIdentifier = it
                }
                apiLayer.checkBalanceForClosedLoopWalletApiObject(it, optionsListener)
            } ?: run {
                // Fallback path: sends the empty-response string resource with no error code to
                // the options listener.
                val context: Context = apiLayer.context.applicationContext
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = context.getString(R.string.empty_response_message)
                errorResponse.errorCode = null
                optionsListener.onError(errorResponse)
            }
        } else {
            // On a status other than SUCCESS, the server's result text and code are passed on
            // after the progress dialog is hidden.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = dataObject?.result
            errorResponse.errorCode = dataObject?.code
            optionsListener.showProgressDialog(false)
            optionsListener.onError(errorResponse)
        }
    }


    /**
     * Builds the get_checkout_details web-service request from the merchant key, the transaction
     * id as var1 and the given hash.
     */
    override fun execute(hash: String?) {
        val postData = com.payu.india.Model.MerchantWebService().apply {
            setKey(paymentParams.key)
            setCommand("get_checkout_details")
            setVar1(transactionId)
            setHash(hash)
        }
        val postParams = com.payu.india.PostParams.MerchantWebServicePostParams(postData).getMerchantWebServicePostParams()
        // Code 0 means the post parameters were built. Otherwise the progress dialog is hidden and
        // the listener gets the cached quick options, flagged false, and the more options from
        // CheckoutDataHolder.
        if (postParams.code == 0) {
            payuConfig.setPostData(postParams.result)
            // The response to this task comes back through onCheckoutDetailsResponse above.
            com.payu.india.Tasks.CheckoutDetailsTask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse().apply {
                errorMessage = postParams.result
            }
            optionsListener.showProgressDialog(false)
            optionsListener.onQuickOptionsFetched(
                CheckoutDataHolder.quickOptionsList,
                false
            )
            optionsListener.onMoreOptionsFetched(CheckoutDataHolder.moreOptionsList)
        }

    }
    /**
     * Ignores maps without a non-empty hash under get_checkout_details, and then no request is
     * sent.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap.get(getCommand()))) {
            execute(hashMap.get(getCommand()))
        }
    }
}
