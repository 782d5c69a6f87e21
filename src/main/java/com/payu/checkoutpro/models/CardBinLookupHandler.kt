/*
 * Runs a card BIN lookup for multi-currency pricing once a hash for the lookup_api_hash command
 * arrives. onHashGenerated passes that hash to execute. execute marks the lookup as in progress on
 * the shared PayUbizApiLayer, builds a LookupRequest and starts a LookupTask, which answers
 * through onLookupApiResponse. That callback clears the in-progress flag. On success it stores the
 * BIN details in CheckoutDataHolder and may resume a pending payment. On failure it resets the MCP
 * flags and sends the error to one of two listeners.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutDataHolder
import com.payu.india.Model.PayuResponse
import com.payu.ui.SdkUiInitializer

class CardBinLookupHandler(
    paymentParams: com.payu.paymentparamhelper.PaymentParams,
    @JvmField val transactionListener: BaseTransactionListener?,
    @JvmField val apiLayer: PayUbizApiLayer,
    @JvmField val txnId: String,
    @JvmField val cardOption: CardOption,
    @JvmField val cardNumber: String,
    @JvmField val tokenId: String,
    listener: Any?) : HashCallbackRequest(paymentParams, listener), com.payu.india.Interfaces.LookupApiListener {

    override fun getCommand(): String {
        return "lookup_api_hash"
    }

    /**
     * The same listener object given to the base class, cast in init. It gets lookup success and
     * every failure except signature mismatches.
     */
    @JvmField
    var lookupListener: OnLookupApiListener

    override fun onLookupApiResponse(response: PayuResponse?) {
        apiLayer.lookupApiInProgress = false
        // A null response or status does not equal SUCCESS, so it takes the failure branch. There,
        // a null result text means no listener is notified.
        response?.responseStatus?.status.equals("SUCCESS", ignoreCase = true).let {
            if (it) {
                CheckoutDataHolder.rawCardBinInfo = response?.lookupDetails
                transactionListener?.showProgressDialog(false)
                lookupListener.onLookupApiCalled()
                // Resumes the payment only if makePayment was already called and both the stored
                // MCP model and toolbar exist, so a payment asked for while the lookup ran is
                // carried on.
                if (apiLayer.isMakePaymentCalled
                    && apiLayer.mcpPaymentModel != null
                    && apiLayer.mcpToolbar != null
                ) {
                    apiLayer.updatePaymentState(apiLayer.mcpPaymentModel, apiLayer.mcpToolbar)
                }
            } else {
                apiLayer.resetMcpFlags()

                val result: String? = response?.responseStatus?.result
                if (result != null) {

                    val errorResponse = ErrorResponse()
                    errorResponse.errorMessage = response?.responseStatus?.result
                    errorResponse.errorCode = response?.responseStatus?.code

                    // Signature mismatches, matched by this text in any case or by code 18, go to
                    // the transaction listener; all other failures with a result go to the lookup
                    // listener.
                    if (result.equals(
                            "Signature Mismatched",
                            true
                        ) || response?.responseStatus?.code == 18
                    ) {

                        transactionListener?.showProgressDialog(false)
                        transactionListener?.onError(errorResponse)
                    } else {
                        transactionListener?.showProgressDialog(false)
                        lookupListener.onError(errorResponse)
                    }
                }
            }
        }
    }

    override fun execute(hash: String?) {
        apiLayer.lookupApiInProgress = true
        // Adds the card's additional charge, or 0.0 when there is no BIN info, to the parsed
        // payment amount: "100" with a charge of 2.5 sends "102.5".
        val value: Double? = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull()
        val amount: Double? = value?.plus(
                cardOption.cardBinInfo?.additionalCharge ?: 0.0
        )

        try {
            val params = com.payu.india.Model.LookupRequest.Builder().apply {
                setAmount(amount.toString())
                setTokenId(tokenId)
                setCardNumber(cardNumber)
                setTxnId(txnId)
                setProductType(com.payu.india.Model.LookupRequest.ProductType.MCP)
                setHash(hash)
            }.build().toJsonString()
            payuConfig.setPostData(params)
            // The result comes back through onLookupApiResponse, which clears lookupApiInProgress.
            com.payu.india.Tasks.LookupTask(this).execute(payuConfig)
        } catch (e: Exception) {
            // Any exception while building or starting the request resets the MCP flags and sends
            // its message to the lookup listener.
            apiLayer.resetMcpFlags()
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = e.message
            transactionListener?.showProgressDialog(false)
            lookupListener.onError(errorResponse)
        }
    }

    /**
     * Does nothing when the map has no non-empty hash under lookup_api_hash, so the lookup never
     * starts in that case.
     */
    override fun onHashGenerated(hashMap: java.util.HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap[getCommand()])) {
            execute(hashMap[getCommand()])
        }
    }

    /**
     * The cast throws if listener is null or is not an OnLookupApiListener, so construction fails
     * at once.
     */
    init {
        this.lookupListener = listener as OnLookupApiListener
    }
}
