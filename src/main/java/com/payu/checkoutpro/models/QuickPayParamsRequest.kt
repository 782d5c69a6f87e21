/*
 * Fetches a shopper's quick-pay options and turns them into saved and recommended PaymentMode
 * lists inside a QuickOptionsModel. execute builds a quick-pay request and hands this object to
 * TaskLauncher as both the signing listener and the quick-pay listener. generateSignature keeps
 * the signature callback and can install a SigningStringGenerator in SigningStringHolder, and
 * onHashGenerated later forwards results to that callback. onQuickPayResponse merges kept
 * closed-loop wallet and Sodexo modes with the response's saved options and writes the merged list
 * back to SavedOptionsStore. It then builds recommended modes by looking up stored options in
 * SavedOptionsStore.savedOptionsMap.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import android.util.Log

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.reConverter.CardOptionConverter
import com.payu.checkoutpro.reConverter.UpiOptionConverter
import com.payu.checkoutpro.factory.SigningStringGenerator
import com.payu.checkoutpro.utils.SavedOptionsStore
import com.payu.checkoutpro.utils.SigningStringHolder
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.models.QuickOptionsModel

import java.util.ArrayList
import java.util.HashMap

/**
 * Requests quick pay options in execute and turns the response from onQuickPayResponse into a single onSuccess or
 * onError call on quickPayListener.
 */
class QuickPayParamsRequest(val paramHelper: PaymentParams, val payUPaymentParams: PayUPaymentParams, val userParams: HashMap<String, String>, val quickPayListener: OnGVQuickPayListener) : ParamsRequest(payUPaymentParams, paramHelper, quickPayListener), com.payu.india.Interfaces.SigningListener, com.payu.india.Interfaces.QuickPayListener {

    /**
     * Tag for the debug logs in execute and onQuickPayResponse.
     */
    val logTag = QuickPayParamsRequest::class.java.simpleName
    /**
     * Set by generateSignature and read by onHashGenerated; while it is null, onHashGenerated
     * forwards nothing.
     */
    var hashCallback: com.payu.india.Interfaces.SignatureCallback? = null


    /**
     * Keeps the callback for the later onHashGenerated call; the params map itself is not signed
     * here.
     */
    override fun generateSignature(params: HashMap<String, String>, getHashCallback: com.payu.india.Interfaces.SignatureCallback?) {
        this.hashCallback = getHashCallback

        // Runs only when the map has a "signing_string" key; each such call replaces the generator
        // held in SigningStringHolder.
        params["signing_string"]?.let { signingString ->
            SigningStringHolder.signingGenerator = SigningStringGenerator(payUPaymentParams).apply { this.signingString = signingString }
        }
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(logTag, "payuResponse test $payuResponse")
        // A null responseStatus gives a null status, which does not equal "SUCCESS", so the error path runs.
        if (payuResponse.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            // Starts with the stored modes worth keeping, then gains one mode for every saved
            // option row in the response.
            val savedModes = ArrayList<PaymentMode>()
            // Only closed-loop wallet and Sodexo modes carry over from the stored list
            SavedOptionsStore.savedModes?.forEach { paymentMode ->
                if (paymentMode.type == PaymentType.CLOSED_LOOP_WALLET || paymentMode.type == PaymentType.SODEXO) {
                    savedModes.add(paymentMode)
                }
            }
            val savedOptions = payuResponse.quickPaySavedOptions
            if(!savedOptions.isNullOrEmpty()) {
                for (row in savedOptions) {
                    val mode = PaymentMode()

                    // "dc" and "cc" both become CARD; any other value is upper-cased and matched
                    // to an enum name, so "nb" gives NB and "upi" gives UPI, while an unmatched
                    // value leaves the type null.
                    mode.type =when(row.paymentMode){
                        "dc","cc" -> PaymentType.CARD
                        else -> PaymentType.values().firstOrNull { it.name == row.paymentMode.uppercase() }
                    }

                    // Types other than CARD, NB and UPI, including a null type, leave optionDetail
                    // unset, but the mode is still added below.
                    when (mode.type) {
                        PaymentType.CARD -> {
                            mode.optionDetail = CardOptionConverter.convert(row)
                        }
                        PaymentType.NB -> {
                            mode.optionDetail = arrayListOf(PaymentOption().apply {
                                this.bankName = row.pgTitle
                                // The "pg" value is fixed to "nb", and the row's ibiboCode is
                                // stored under "bankCode".
                                this.otherParams = hashMapOf<String,Any>("pg" to "nb","bankCode" to row.ibiboCode)
                                // isBankDown is the negation of pgUp on the row.
                                this.isBankDown = !row.isPgUp
                                this.paymentType = PaymentType.NB
                                this.subText = row.pgDetails
                            })
                        }
                        PaymentType.UPI -> {
                            mode.optionDetail = UpiOptionConverter.convert(row)
                        }
                        else -> {}
                    }
                    // Marks every mode built from the response; the kept closed-loop wallet and
                    // Sodexo modes are not changed here.
                    mode.isGlobalVaultPaymentMode = true
                    savedModes.add(mode)
                }
            }
            // Overwrites the store with the merged list, so on the next response the filter above
            // drops these rows again unless their type is closed-loop wallet or Sodexo.
            SavedOptionsStore.savedModes = savedModes
            val quickOptionsModel = QuickOptionsModel().apply { quickOptionsList = savedModes }
            // recommendedOptionsList is assigned only when the response has quick-pay options;
            // otherwise it keeps its initial value from QuickOptionsModel.
            if(!payuResponse.quickPayOptions.isNullOrEmpty()) {
                val quickPayOptions = payuResponse.quickPayOptions
                val recommendedModes = ArrayList<PaymentMode>()
                if(quickPayOptions.isNotEmpty()) {
                    for(row in quickPayOptions) {
                        val mode = PaymentMode()
                        // Same type mapping as for saved rows: "dc" and "cc" become CARD, and
                        // other values are matched by upper-cased enum name.
                        mode.type =when(row.paymentType){
                            "dc","cc" -> PaymentType.CARD
                            else -> PaymentType.values().firstOrNull { it.name == row.paymentType.uppercase() }
                        }
                        // The literal texts "NA" and "null" count as missing; the match is
                        // case-sensitive, so "na" would still be used as the name.
                        if(!row.title.equals("NA") && !row.title.equals("null")) {
                            mode.name = row.title
                        }
                        if(!row.message.equals("NA") && !row.message.equals("null")) {
                            mode.l1OptionSubText = row.message
                        }
                        // A stored option is offered only while it still carries a bank code
                        when (mode.type) {
                            // Every branch below looks up the stored option by row.ibiboCode in
                            // the map for its own payment type.
                            PaymentType.CARD -> {
                                val paymentOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>()
                                (SavedOptionsStore.savedOptionsMap.get(PaymentType.CARD)?.get(row.ibiboCode) as CardOption)
                                    .apply {
                                        val bankCodeValue = (otherParams as? HashMap<*, *>)?.get("bankCode") as String?
                                        if (!bankCodeValue.isNullOrEmpty()) {
                                            paymentOptionList.add(this)
                                        }
                                    }
                                mode.optionDetail = paymentOptionList
                            }
                            PaymentType.NB -> {
                                val paymentOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>()
                                // A missing NB entry gives null, which leaves the list empty.
                                val nbOption = SavedOptionsStore.savedOptionsMap.get(PaymentType.NB)?.get(row.ibiboCode) as PaymentOption?
                                nbOption?.let { option ->
                                    val bankCodeValue = (option.otherParams as? HashMap<*, *>)?.get("bankCode") as String?
                                    if (!bankCodeValue.isNullOrEmpty()) {
                                        paymentOptionList.add(option)
                                    }
                                }
                                mode.optionDetail = paymentOptionList
                            }
                            PaymentType.UPI -> {
                                val paymentOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>()
                                (SavedOptionsStore.savedOptionsMap.get(PaymentType.UPI)?.get(row.ibiboCode) as UPIOption?)
                                    ?.apply {
                                        val bankCodeValue = (otherParams as? HashMap<*, *>)?.get("bankCode") as String?
                                        if(!bankCodeValue.isNullOrEmpty()) {
                                            paymentOptionList.add(this)
                                        }
                                    }
                                mode.optionDetail = paymentOptionList
                            }
                            PaymentType.WALLET -> {
                                val paymentOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>()
                                (SavedOptionsStore.savedOptionsMap.get(PaymentType.WALLET)?.get(row.ibiboCode) as WalletOption?)
                                    ?.apply {
                                        val bankCodeValue = (otherParams as? HashMap<*, *>)?.get("bankCode") as String?
                                        if(!bankCodeValue.isNullOrEmpty()) {
                                            paymentOptionList.add(this)
                                        }
                                    }
                                mode.optionDetail = paymentOptionList
                            }
                            PaymentType.BNPL -> {
                                val paymentOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>()
                                SavedOptionsStore.savedOptionsMap.get(PaymentType.BNPL)?.let { bnplMap ->
                                    ((bnplMap.get(row.ibiboCode) as BnplOption).clone() as BnplOption).apply {
                                        isEligible = row.isEligibilityCheck
                                        val bankCodeValue = (otherParams as? HashMap<*, *>)?.get("bankCode") as String?
                                        if(!bankCodeValue.isNullOrEmpty()) {
                                            paymentOptionList.add(this)
                                        }
                                    }
                                }
                                mode.optionDetail = paymentOptionList
                            }
                            else -> {}
                        }

                        mode.isGlobalVaultPaymentMode = true

                        // Modes with no usable option are dropped; for example, a WALLET row whose
                        // ibiboCode is absent from the map adds nothing.
                        if(!mode.optionDetail.isNullOrEmpty()) {
                            recommendedModes.add(mode)
                        }
                    }
                }
                quickOptionsModel.recommendedOptionsList = recommendedModes
            }
            (when {
                // A SUCCESS response still ends in onError when both the saved list and the
                // recommended list are empty.
                savedModes.isNotEmpty() -> {
                    quickOptionsModel
                }
                quickOptionsModel.recommendedOptionsList.isNullOrEmpty().not() -> {
                    quickOptionsModel
                }
                else -> {
                    // The error then carries the result and code of a response whose status was
                    // SUCCESS.
                    handleError(payuResponse)
                    return
                }
            }).let {
                quickPayListener.onSuccess(it)
            }
        } else {
            handleError(payuResponse)
        }
    }

    override fun execute() {
        Log.d(logTag, " callApi")
        // Mobile number and user token come from userParams and are null when those keys are
        // absent; request id and request type are fixed strings.
        com.payu.india.Model.QuickPay.QuickPayRequest.Builder()
            .setAmount(paramHelper.amount.toDouble())
            .setMobile(userParams["mobileNumber"])
            .setUserToken(userParams["userToken"])
            .setEmail(paramHelper.email)
            .setRequestId("123122323")
            .setRequestType("quickpay")
            .build().let {
                // This object is passed twice, as both the SigningListener and the QuickPayListener.
                com.payu.india.Tasks.TaskLauncher(paymentParams.key, payuConfig).fetchQuickPayOptions(it, this, this)
            }

    }

    /**
     * Forwards only when the value under "quickPayEvent" is non-empty, the same key that
     * getCommand returns.
     */
    override fun onHashGenerated(response: HashMap<String, String>) {
        if(TextUtils.isEmpty(response["quickPayEvent"]).not()) {
            hashCallback?.onSignatureGenerated(response)
        }
    }

    /**
     * Names the command whose key onHashGenerated checks in the hash response.
     */
    override fun getCommand(): String = "quickPayEvent"

    /**
     * Reached both for a response whose status is not SUCCESS and for a SUCCESS response that
     * yields no modes.
     */
    fun handleError(payuResponse: PayuResponse) {
        ErrorResponse().apply {
            // When responseStatus is null, the message and code are both null.
            errorMessage = payuResponse.responseStatus?.result
            errorCode =  payuResponse.responseStatus?.code
        }.let {
            // Delivers the error to the listener given to the constructor, the same listener that
            // receives onSuccess.
            quickPayListener.onError(it)
        }
    }
}
