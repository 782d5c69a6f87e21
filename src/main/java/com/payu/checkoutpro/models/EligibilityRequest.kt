package com.payu.checkoutpro.models

import android.app.Activity
import android.util.Log
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutProUtils
import com.payu.checkoutpro.utils.ParserUtils
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback

/**
 * Represents an eligibility check API request which validates user eligibility
 * for different PayU payment options like Wallet, UPI, EMI, or BNPL.
 *
 * It extends [HashCallbackRequest] to handle hash generation before making the API call.
 *
 * @property paymentOption The selected payment option (Wallet, UPI, EMI, BNPL).
 * @property apiLayer The PayU API layer using which web service calls are made.
 * @property txnId Value passed to the checkout details request.
 * @property listener Optional callback listener for communicating response and errors.
 */
internal class EligibilityRequest(
    val paymentOption: PaymentOption,
    val apiLayer: PayUbizApiLayer,
    private val txnId: String?,
    listener: Any?,
) : HashCallbackRequest(apiLayer.payuBizparams, listener) {

    private val logTag = "WebServiceApiObject"
    private var verifyListener: VerifyServiceListener? = null
    private var command: String? = null
    var activity: Activity? = null
    private var standardOptions: ArrayList<PaymentOption>? = null
    var bnplOptions: ArrayList<PaymentOption>? = null

    /**
     * The command is picked from the payment type. For any other type it stays null, and
     * getCommand then throws NullPointerException.
     */
    init {
        Log.d(logTag, "PaymentType =${paymentOption.getPaymentType()}")
        // A null listener, or one of another type, leaves verifyListener null.
        verifyListener = listener as? VerifyServiceListener
        when (paymentOption.getPaymentType()) {
            PaymentType.WALLET -> command = "get_eligible_payment_options"
            PaymentType.UPI -> command = "validateVPA"
            PaymentType.EMI -> command = "get_checkout_details"
            PaymentType.BNPL -> command = "get_checkout_details"
            else -> Unit
        }
    }

    /**
     * Callback to receive command response for UPI validation.
     */
    private var upiCallback: PayUUPICallback = object : PayUUPICallback() {
        override fun onCommandResponse(resp: String?, command: String?) {
            // Responses to any other command are ignored and never reach verifyListener.
            if (command == "validateVPA") {
                val apiResponse = ParserUtils.parseValidateVpaResponse(resp)
                verifyListener?.eligibilityDetails(apiResponse)
            }
        }
    }

    /**
     * Listener that receives eligibility details for EMI/BNPL.
     */
    private val responseCallback = CheckoutDetailsListener { response ->
        val status = response?.responseStatus?.status
        // A null status compares unequal here, so a missing status takes the not-eligible branch.
        if (status.equals("SUCCESS", true)) {
            val eligibleEmiList: ArrayList<PaymentOption>? =
                if (paymentOption.paymentType == PaymentType.BNPL) {
                    ParserUtils.filterEligibleOptions(response, bnplOptions)
                } else {
                    ParserUtils.filterEligibleOptions(response, standardOptions)
                }

            if (!eligibleEmiList.isNullOrEmpty()) {
                verifyListener?.apply {
                    val apiResponse = ApiResponse().apply {
                        setPaymentOptionList(eligibleEmiList)
                    }
                    eligibilityDetails(apiResponse)
                }
            } else {
                // An empty eligible list and a non-SUCCESS status both report the same
                // not-eligible message.
                notifyError(apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
            }
        } else {
            notifyError(apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
        }
    }

    /**
     * Executes the eligibility check based on the selected payment option.
     * It triggers the call based on type: Wallet, UPI, EMI, or BNPL.
     *
     * @param hashValue Hash generated to validate the request.
     */
    override fun execute(hashValue: String?) {
        when (paymentOption.getPaymentType()) {
            PaymentType.WALLET -> {
                command = "get_eligible_payment_options"
                val walletOption = this.paymentOption as WalletOption

                val olaMoney = OlaMoney()
                val olaMoneyCallback = object : OlaMoneyCallback {
                    override fun onPaymentInitialisationFailure(errorCode: Int, errorMessage: String?) {
                        val apiResponse = ApiResponse()
                        apiResponse.setStatus(false)
                        // This fixed message is sent whatever errorCode and errorMessage OlaMoney
                        // reports.
                        apiResponse.setErrorMessage("No Ola Money account found with this number")
                        verifyListener?.eligibilityDetails(apiResponse)
                    }

                    override fun onPaymentInitialisationSuccess() {
                        val apiResponse = ApiResponse()
                        apiResponse.setStatus(true)
                        apiResponse.setSuccessMessage("")
                        verifyListener?.eligibilityDetails(apiResponse)
                    }
                }

                val parameters = PayUOlaMoneyParams().apply {
                    setMobile(walletOption.phoneNumber)
                    setFirstName(paymentParams.firstName)
                    setTxnId(paymentParams.txnId)
                    setMerchantKey(paymentParams.key)
                    setHash(hashValue)
                    setAmount(paymentParams.amount)
                }

                // activity is never set by this class. The caller must assign it before the hash
                // arrives, otherwise null is passed on.
                olaMoney.checkForPaymentAvailability(activity, olaMoneyCallback, parameters)
            }

            PaymentType.UPI -> {
                val upi = Upi.getInstance()
                val requestString = buildUpiRequest(hashValue)
                upi.getCommandResponse(activity, requestString, upiCallback)
            }

            PaymentType.EMI -> {
                standardOptions = CheckoutProUtils.getEmiOptions(this.paymentOption as EMIOption)
                fetchCheckoutDetails(hashValue)
            }

            PaymentType.BNPL -> {
                bnplOptions = ParserUtils.bnplOptionList
                fetchCheckoutDetails(hashValue)
            }

            else -> Unit
        }
    }

    /**
     * Called after hash is generated. Extracts the hash and invokes [execute].
     *
     * @param hash Map of hash values from the listener.
     */
    override fun onHashGenerated(hash: HashMap<String, String>) {
        // A missing entry makes value null, and the template then turns it into the text "null",
        // which is sent as the hash.
        val value = hash[command]
        execute("$value")
    }

    /**
     * Returns the command string used to identify the type of eligibility check.
     */
    override fun getCommand(): String {
        // This throws NullPointerException when init matched none of the payment types.
        return command!!
    }

    /**
     * Fetches checkout details specifically for EMI/BNPL.
     *
     * @param hashValue Hash used for the request.
     */
    private fun fetchCheckoutDetails(hashValue: String?) {
        // This uses the constructor's txnId, not paymentParams.txnId as the wallet path does, so
        // both must refer to the same transaction.
        val postData = com.payu.india.Model.MerchantWebService().apply {
            setKey(paymentParams.key)
            setCommand("get_checkout_details")
            setVar1(txnId)
            setHash(hashValue)
        }

        val payuPostParams = com.payu.india.PostParams.MerchantWebServicePostParams(postData)
        val postParams = payuPostParams.getMerchantWebServicePostParams()

        // A nonzero code means no post params were built. The request is then not sent, and the
        // not-eligible error is reported instead.
        if (postParams.code == 0) {
            payuConfig.setPostData(postParams.result)
            com.payu.india.Tasks.CheckoutDetailsTask(responseCallback).execute(payuConfig)
        } else {
            notifyError(apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
        }
    }

    /**
     * Builds the request string required for UPI command.
     *
     * @param hashValue Generated hash value.
     * @return Command string for UPI check.
     */
    private fun buildUpiRequest(hashValue: String?): String {
        val vpa = (paymentOption as UPIOption).getVpa()
        val upiJsonString = org.json.JSONObject(mapOf("validateautopayvpa" to "1"))

        // Values are concatenated as given, with no URL encoding. For example, key K, vpa a@b and
        // hash H give "key=K&var1=a@b&var2=…&command=validateVPA&hash=H".
        return "key=${paymentParams.key}" +
                "&var1=$vpa" +
                "&var2=$upiJsonString" +
                "&command=validateVPA" +
                "&hash=$hashValue"
    }

    /**
     * Sends an error message to the listener and marks the response as failed.
     *
     * @param errorMessage String message describing the failure.
     */
    private fun notifyError(errorMessage: String?) {
        // When verifyListener is null the error is dropped silently.
        verifyListener?.apply {
            val apiResponse = ApiResponse().apply {
                setStatus(false)
                setErrorMessage(errorMessage)
            }
            eligibilityDetails(apiResponse)
        }
    }
}
