/*
 * Fetches advertisement details for the merchant key through the PayU task launcher and turns the
 * reply into an AdsInformation for the caller's listener. execute() builds a request for the
 * "mobile_footer" source and registers this handler as the callback. onAdsInformationResponse then
 * passes either the ad data or an ErrorResponse on to the listener.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.AdsInformationListener
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams

class AdsInformationHandler(
    paymentParams: PaymentParams,
    params: PayUPaymentParams,
    listener: Any?
) : ParamsRequest(params, paymentParams, listener), AdsInformationListener {

    /**
     * This is null when the listener passed in is of another type, and then every outcome is
     * dropped without notice.
     */
    private val adsInformationListener: OnFetchAdsInformationListener? =
        listener as? OnFetchAdsInformationListener

    override fun onAdsInformationResponse(apiResponse: PayuResponse?) {
        // The status must match "SUCCESS" exactly, case included; a null response also falls to
        // the error branch, with a null message and code.
        if (apiResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = false)) {
            // A successful response without ads data is silently ignored
            val adsInformation = apiResponse?.adsInformation?.let { info ->
                AdsInformation(
                    info.imageUrl,
                    info.requestId,
                    info.source
                )
            } ?: return
            adsInformationListener?.onAdsDetailsReceived(adsInformation)
            return
        }

        val error = ErrorResponse().apply {
            errorMessage = apiResponse?.responseStatus?.result
            errorCode = apiResponse?.responseStatus?.code
        }
        adsInformationListener?.onError(error)
    }

    /**
     * No hash is involved: incoming hashes are ignored and the command name is empty.
     */
    override fun onHashGenerated(hashes: HashMap<String, String>?) {}
    override fun getCommand(): String  = ""

    override fun execute() {
        // The request asks only for the "mobile_footer" ad source.
        val merchantAdsRequest =
            com.payu.india.Model.adsinformation.MerchantAdsRequest.Builder()
                .setMerchantKey(paymentParams.key)
                .setSource(org.json.JSONArray().put("mobile_footer"))
                .build()

        com.payu.india.Tasks.TaskLauncher(
            paymentParams.key,
            payuConfig
        ).fetchAdsInformation(merchantAdsRequest, this)
    }
}
