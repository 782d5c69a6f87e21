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
import com.payu.checkoutpro.RECoverter.CardOptionConverter
import com.payu.checkoutpro.RECoverter.UpiOptionConverter
import com.payu.checkoutpro.factory.SigningStringGenerator
import com.payu.checkoutpro.utils.SavedOptionsStore
import com.payu.checkoutpro.utils.SigningStringHolder
import com.payu.india.Model.i0
import com.payu.paymentparamhelper.c
import com.payu.ui.model.models.QuickOptionsModel

import java.util.ArrayList
import java.util.HashMap

/**
 * Requests quick pay options in execute and turns the response from l into a single onSuccess or
 * onError call on quickPayListener.
 */
class QuickPayParamsRequest(val paramHelper: c, val paymentParams1: PayUPaymentParams, val userParams: HashMap<String, String>, val quickPayListener: OnGVQuickPayListener) : ParamsRequest(paymentParams1, paramHelper, quickPayListener), com.payu.india.Interfaces.l, com.payu.india.Interfaces.j {

    val logTag = QuickPayParamsRequest::class.java.simpleName
    var hashCallback: com.payu.india.Interfaces.k? = null


    override fun c(params: HashMap<String, String>, getHashCallback: com.payu.india.Interfaces.k?) {
        this.hashCallback = getHashCallback

        // The shared generator is replaced only when "signing_string" is present. Without it, the
        // previous generator stays.
        params["signing_string"]?.let { signingString ->
            SigningStringHolder.signingGenerator = SigningStringGenerator(paymentParams1).apply { this.signingString = signingString }
        }
    }

    override fun l(payuResponse: i0) {
        Log.d(logTag, "payuResponse test $payuResponse")
        // A null z() gives a null status, which does not equal "SUCCESS", so the error path runs.
        if (payuResponse.z()?.status.equals("SUCCESS", ignoreCase = true)) {
            // The list is seeded from the stored modes so that wallet and Sodexo entries outlive
            // each refresh. Every other type is rebuilt from this response.
            val enforcedPaymentOptionsLocal = ArrayList<PaymentMode>()
            // Only closed-loop wallet and Sodexo modes carry over from the stored list
            SavedOptionsStore.savedModes?.forEach { paymentMode ->
                if (paymentMode.type == PaymentType.CLOSED_LOOP_WALLET || paymentMode.type == PaymentType.SODEXO) {
                    enforcedPaymentOptionsLocal.add(paymentMode)
                }
            }
            val savedOptions = payuResponse.A()
            if(!savedOptions.isNullOrEmpty()) {
                for (row in savedOptions) {
                    val mode = PaymentMode()

                    // "dc" and "cc" both become CARD. Any other value must equal an enum name once
                    // upper-cased. Otherwise the type stays null and the mode is still added, but
                    // with no optionDetail.
                    mode.type =when(row.u()){
                        "dc","cc" -> PaymentType.CARD
                        else -> PaymentType.values().firstOrNull { it.name == row.u().uppercase() }
                    }

                    when (mode.type) {
                        PaymentType.CARD -> {
                            mode.optionDetail = CardOptionConverter.convert(row)
                        }
                        PaymentType.NB -> {
                            mode.optionDetail = arrayListOf(PaymentOption().apply {
                                this.bankName = row.w()
                                this.otherParams = hashMapOf<String,Any>("pg" to "nb","bankCode" to row.t())
                                // isBankDown is the negation of z() on the row.
                                this.isBankDown = !row.z()
                                this.paymentType = PaymentType.NB
                                this.subText = row.v()
                            })
                        }
                        PaymentType.UPI -> {
                            mode.optionDetail = UpiOptionConverter.convert(row)
                        }
                        else -> {}
                    }
                    mode.isGlobalVaultPaymentMode = true
                    enforcedPaymentOptionsLocal.add(mode)
                }
            }
            // The store is overwritten before the model is built, so the next response starts from
            // this merged list.
            SavedOptionsStore.savedModes = enforcedPaymentOptionsLocal
            val quickOptionsModel = QuickOptionsModel().apply { quickOptionsList = enforcedPaymentOptionsLocal }
            if(!payuResponse.x().isNullOrEmpty()) {
                val quickPayOptions = payuResponse.x()
                val localPaymentModeList = ArrayList<PaymentMode>()
                if(quickPayOptions.isNotEmpty()) {
                    for(row in quickPayOptions) {
                        val mode = PaymentMode()
                        mode.type =when(row.d()){
                            "dc","cc" -> PaymentType.CARD
                            else -> PaymentType.values().firstOrNull { it.name == row.d().uppercase() }
                        }
                        // The literal strings "NA" and "null" count as absent and leave the field
                        // unset.
                        if(!row.e().equals("NA") && !row.e().equals("null")) {
                            mode.name = row.e()
                        }
                        if(!row.c().equals("NA") && !row.c().equals("null")) {
                            mode.l1OptionSubText = row.c()
                        }
                        // A stored option is offered only while it still carries a bank code
                        when (mode.type) {
                            PaymentType.CARD -> {
                                val paymentOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>()
                                (SavedOptionsStore.savedOptionsMap.get(PaymentType.CARD)?.get(row.b()) as CardOption)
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
                                val nbOption = SavedOptionsStore.savedOptionsMap.get(PaymentType.NB)?.get(row.b()) as PaymentOption?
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
                                (SavedOptionsStore.savedOptionsMap.get(PaymentType.UPI)?.get(row.b()) as UPIOption?)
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
                                (SavedOptionsStore.savedOptionsMap.get(PaymentType.WALLET)?.get(row.b()) as WalletOption?)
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
                                    ((bnplMap.get(row.b()) as BnplOption).clone() as BnplOption).apply {
                                        isEligible = row.a()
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

                        // A recommended mode is kept only if an option survived the lookup. Saved
                        // modes in the first loop are added even with no optionDetail.
                        if(!mode.optionDetail.isNullOrEmpty()) {
                            localPaymentModeList.add(mode)
                        }
                    }
                }
                quickOptionsModel.recommendedOptionsList = localPaymentModeList
            }
            (when {
                enforcedPaymentOptionsLocal.isNotEmpty() -> {
                    quickOptionsModel
                }
                quickOptionsModel.recommendedOptionsList.isNullOrEmpty().not() -> {
                    quickOptionsModel
                }
                else -> {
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
        com.payu.india.Model.QuickPay.c.b()
            .h(paramHelper.amount.toDouble())
            .j(userParams["mobileNumber"])
            .m(userParams["userToken"])
            .i(paramHelper.email)
            .k("123122323")
            .l("quickpay")
            .g().let {
                // This object is passed twice, as both the l and j listener.
                com.payu.india.Tasks.w(paymentParams.key, paymentModel).c(it, this, this)
            }

    }

    override fun onHashGenerated(response: HashMap<String, String>) {
        // The stored callback gets the response only when "quickPayEvent" has a non-empty value.
        // Otherwise nothing is forwarded.
        if(TextUtils.isEmpty(response["quickPayEvent"]).not()) {
            hashCallback?.a(response)
        }
    }

    /**
     * This key matches the one read in onHashGenerated.
     */
    override fun getCommand(): String = "quickPayEvent"

    fun handleError(payuResponse: i0) {
        ErrorResponse().apply {
            // When z() is null, the message and code are both null.
            errorMessage = payuResponse.z()?.result
            errorCode =  payuResponse.z()?.code
        }.let {
            quickPayListener.onError(it)
        }
    }
}
