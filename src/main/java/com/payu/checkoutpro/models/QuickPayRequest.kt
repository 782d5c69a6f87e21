package com.payu.checkoutpro.models

import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Model.QuickPay.a
import com.payu.india.Model.i0
import java.util.HashMap

/**
 * Sends a quick pay request for the mobile number in requestParams and passes the result to an
 * OnGVQuickPayListener.
 */
class QuickPayRequest(
    paymentParams: com.payu.paymentparamhelper.c, payUPaymentParams: PayUPaymentParams,
    @JvmField val requestParams: HashMap<String, String>,
    listener: OnGVQuickPayListener
) : ExecutableRequest(
    payUPaymentParams, paymentParams, listener
), com.payu.india.Interfaces.j {
    @JvmField
    val logTag: String = QuickPayRequest::class.java.simpleName
    @JvmField
    val listener: OnGVQuickPayListener
    override fun l(payuResponse: i0) {
        Log.d(logTag, "payuResponse map $payuResponse")
        // Code for handling API response
        if (payuResponse.z()?.status.equals("SUCCESS", ignoreCase = true)) {
            listener.onSuccess(payuResponse.z()?.result)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse.z()?.result
            errorResponse.errorCode = payuResponse.z()?.code
            listener.onError(errorResponse)
        }
    }

    override fun execute() {
        Log.d(logTag, " callApi")
        val payuOffersRequest = a.b().c(requestParams["mobileNumber"]).b()
        // The whole requestParams map goes to the task, not just the mobile number.
        com.payu.india.Tasks.d(paymentModel).a(payuOffersRequest, requestParams, this)
    }

    init {
        this.listener = listener
    }
}
