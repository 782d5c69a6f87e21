package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.CheckoutDataHolder
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.PostServiceTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONObject

/**
 * The check_balance command: the balance of a Sodexo card or closed-loop wallet (var1 names it).
 * The option gets the balance and counts as fetched, and the checkout is given its quick options
 * again; a failed check leaves the option unfetched.
 */
internal class CheckBalanceRequest(
    paymentParams: PaymentParams,
    private val option: SodexoCardOption,
    private val var1: String,
    private val optionsListener: OnFetchPaymentOptionsListener
) : HashCallbackRequest(paymentParams, optionsListener) {

    override fun getCommand(): String = "check_balance"

    override fun execute(hash: String?) {
        if (!setPostServiceData(var1, hash)) return
        object : PostServiceTask() {
            override fun read(answer: JSONObject, payuResponse: PayuResponse) {
            }

            override fun onPostExecute(payuResponse: PayuResponse) {
                val answer = payuResponse.rawResponse
                if (payuResponse.responseStatus?.code == 0 && answer != null) {
                    option.balance = answer.optString("balance")
                    option.fetchedStatus = 1
                    optionsListener.onQuickOptionsFetched(CheckoutDataHolder.quickOptionsList, false)
                }
            }
        }.execute(payuConfig)
    }

    override fun onHashGenerated(hash: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hash[getCommand()])) {
            execute(hash[getCommand()])
        }
    }
}
