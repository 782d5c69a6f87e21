package com.payu.checkoutpro.models

import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.g
import com.payu.india.Model.i0
import com.payu.paymentparamhelper.c

class AdsInformationHandler(
    paymentModel: c,
    params: PayUPaymentParams,
    listener: Any?
) : ParamsRequest(params, paymentModel, listener), g {

    /**
     * A safe cast: a listener of any other type becomes null, and then every callback below is
     * skipped.
     */
    private val adsInformationListener: OnFetchAdsInformationListener? =
        listener as? OnFetchAdsInformationListener

    override fun m(apiResponse: i0?) {
        // The status must match "SUCCESS" exactly, with case. A null response or status takes the
        // error branch, and its message and code are then null.
        if (apiResponse?.z()?.status.equals("SUCCESS", ignoreCase = false)) {
            // A successful response without ads data is silently ignored
            val adsInformation = apiResponse?.a()?.let { info ->
                AdsInformation(
                    info.b(),
                    info.c(),
                    info.a()
                )
            } ?: return
            adsInformationListener?.onAdsDetailsReceived(adsInformation)
            return
        }

        val error = ErrorResponse().apply {
            errorMessage = apiResponse?.z()?.result
            errorCode = apiResponse?.z()?.code
        }
        adsInformationListener?.onError(error)
    }

    override fun onHashGenerated(hashes: HashMap<String, String>?) {}
    override fun getCommand(): String  = ""

    override fun execute() {
        val merchantAdsRequest =
            com.payu.india.Model.adsinformation.a.b()
                .d(paymentParams.key)
                .e(org.json.a().y("mobile_footer"))
                .c()

        com.payu.india.Tasks.w(
            paymentParams.key,
            paymentModel
        ).a(merchantAdsRequest, this)
    }
}
