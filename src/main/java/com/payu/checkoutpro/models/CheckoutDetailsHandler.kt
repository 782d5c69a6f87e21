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
import com.payu.india.Model.i0
import java.util.HashMap

/**
 * Sends get_checkout_details once its hash arrives, and on success filters the returned payment
 * details and publishes them through CheckoutDataHolder and InternalConfig.
 */
class CheckoutDetailsHandler(
    @JvmField val paymentModel2: i0?,
    @JvmField val apiLayer: PayUbizApiLayer,
    paymentParams: com.payu.paymentparamhelper.c,
    @JvmField val transactionId: String,
    listener: Any?
) : HashCallbackRequest(paymentParams, listener), com.payu.india.Interfaces.c {

    override fun getCommand(): String {
        return "get_checkout_details"
    }

    @JvmField
    val listener2: OnFetchPaymentOptionsListener

    init {
        // The listener passed in must implement OnFetchPaymentOptionsListener, or this cast throws
        // during construction.
        this.listener2 = getListener() as OnFetchPaymentOptionsListener
    }


    override fun k(response: i0?) {
        val dataObject = response?.z()
        val status = dataObject?.status
        // The status match ignores case, and a null response or status takes the error branch,
        // with null message and code.
        if (status.equals("SUCCESS", true)) {
            apiLayer.checkoutAPICompleted = true

            // Each check gates one group of details, and that group keeps only entries whose state
            // is one of the listed names. Adding a PaymentState name here widens what the user can
            // see.
            response?.let {
                if (it.O()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.f(),
                        PaymentState.CardTenureEligibility.name
                    )
                }
                if (it.Y()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.i(),
                        PaymentState.CardnumMobileTenureEligibility.name,
                        PaymentState.CardMobileTenureEligibility.name
                    )
                }
                if (it.R()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.d(),
                        PaymentState.CardnumTenureEligibility.name,
                        PaymentState.MobileEligibility.name,
                        PaymentState.MobilePanTenureEligibility.name
                    )
                }
                if (it.S()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.e(),
                        PaymentState.Default.name,
                        PaymentState.MobileEligibility.name
                    )
                }
                if (it.o0()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.s(),
                        PaymentState.FullCard.name
                    )
                }
                if (it.n0()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.B(),
                        PaymentState.Default.name,
                        PaymentState.BankDetails.name
                    )
                }
                if (it.p0()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.E(),
                        PaymentState.Default.name,
                        PaymentState.INTENT.name,
                        PaymentState.VPAEligibility.name
                    )
                }
                // These three are single values, not lists, so a disallowed state clears the value
                // to null instead of filtering it.
                if(it.f0() && !PaymentDetailsFilter.isAllowedState(it.n())) {
                    it.G0(null)
                }
                if(it.r0() && !PaymentDetailsFilter.isAllowedState(it.J())) {
                    it.h1(null)
                }
                if(it.h0() && !PaymentDetailsFilter.isAllowedState(it.p())) {
                    it.I0(null)
                }
                if (it.N()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.b(),
                        PaymentState.MobileEligibility.name
                    )
                }
                if(it.T()) {
                    PaymentDetailsFilter.retainAllowedDetails(
                        it.g(),
                        PaymentState.Default.name
                    )
                }
            }

            // The stored merchant config is applied only while the config API has not finished. A
            // null stored config leaves the current config as it is.
            if(!this.apiLayer.configAPICompleted) {

                val context = this.apiLayer.context
                val payUCheckoutProConfig = this.apiLayer.payUCheckoutProConfig

                val merConfig = CheckoutProConfigUtils.getValidStoredConfig(context)

                if(merConfig != null) {
                    CheckoutProConfigUtils.applyMerchantConfig(merConfig,payUCheckoutProConfig)
                }

            }

            // This is assigned even when the response is null, which clears any earlier checkout
            // info.
            CheckoutDataHolder.checkoutInfo = response?.k()

            response?.let {
                // The pending flag is cleared before processing, so code reached from
                // processCheckoutResponse already sees the details as no longer pending.
                CheckoutDataHolder.checkoutDetailsPending = false
                CheckoutDataHolder.merchantDetail = it.t()?.d()
                CheckoutDataHolder.processCheckoutResponse(apiLayer, it)

                CheckoutDataHolder.updatePaymentModel(paymentModel2)

                // Each flag is only applied when the merchant config is present
                it.t()?.b()?.let { config -> InternalConfig.adsEnabled = config.b() }
                it.t()?.b()?.let { config -> InternalConfig.quickPayEnabled = config.f() }
                it.t()?.b()?.let { config -> InternalConfig.enableInternal3DSS = config.d() }
                it.t()?.b()?.let { config -> InternalConfig.internationalOn3DSS = config.e() }
                it.t()?.b()?.let { config -> InternalConfig.enable3dsSDK = config.c() }
                // Unlike the flags above, these are overwritten with null when the merchant data
                // is missing.
                InternalConfig.logo = it.t()?.a()
                InternalConfig.threeDSSupportedBankList = it.t()?.b()?.a()
                InternalConfig.oneClickPayBankCodes = it.t().c()

                listener2.showProgressDialog(false)
                // The progress dialog is hidden before the quick options are shown.
                apiLayer.showQuickOption(listener2)

                apiLayer.checkBalanceForSodexoApiObject(it, listener2)
                it.t()?.e()?.let {
                    InternalConfig.walletIdentifier = it
                }
                // This runs after walletIdentifier is updated, so it sees the new value. The
                // Sodexo check above runs before the update.
                apiLayer.checkBalanceForClosedLoopWalletApiObject(it, listener2)
            } ?: run {
                val context: Context = apiLayer.context.applicationContext
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = context.getString(R.string.empty_response_message)
                errorResponse.errorCode = null
                listener2.onError(errorResponse)
            }
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = dataObject?.result
            errorResponse.errorCode = dataObject?.code
            listener2.showProgressDialog(false)
            listener2.onError(errorResponse)
        }
    }


    override fun execute2(hash: String?) {
        val payuConfig = com.payu.india.Model.w().apply {
            q(paymentParams.key)
            o("get_checkout_details")
            r(transactionId)
            p(hash)
        }
        val payuResponse = com.payu.india.PostParams.a(payuConfig).t()
        // Any nonzero code means no request is sent. The listener then gets the cached quick
        // options with false, plus the cached more options, instead of an error callback.
        if (payuResponse.code == 0) {
            paymentModel.d(payuResponse.result)
            // The response to this task comes back through k above.
            com.payu.india.Tasks.n(this).execute(paymentModel)
        } else {
            val errorResponse = ErrorResponse().apply {
                errorMessage = payuResponse.result
            }
            listener2.showProgressDialog(false)
            listener2.onQuickOptionsFetched(
                CheckoutDataHolder.quickOptionsList,
                false
            )
            listener2.onMoreOptionsFetched(CheckoutDataHolder.moreOptionsList)
        }

    }
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // If the hash for this command is empty or missing, no request is sent and no listener is
        // called.
        if (!TextUtils.isEmpty(hashMap.get(getCommand()))) {
            execute2(hashMap.get(getCommand()))
        }
    }
}
