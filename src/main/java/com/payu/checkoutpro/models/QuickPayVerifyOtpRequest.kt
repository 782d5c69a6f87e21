package com.payu.checkoutpro.models

import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Model.i0
import java.util.HashMap

/**
 * Confirms a quick pay using the OTP, mobile number and uuid taken from requestParams.
 */
class QuickPayVerifyOtpRequest(
    paymentParams: com.payu.paymentparamhelper.c, payUPaymentParams: PayUPaymentParams,
    @JvmField val requestParams: HashMap<String, String>,
    listener: OnGVQuickPayListener
) : ExecutableRequest(
    payUPaymentParams, paymentParams, listener
), com.payu.india.Interfaces.j {
    @JvmField
    val TAG = "QuickPayVerifyOTPObject"
    @JvmField
    val listener: OnGVQuickPayListener
    override fun l(payuResponse: i0) {
        Log.d(TAG, "payuResponse map $payuResponse")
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
        Log.d(TAG, " callApi")
        // The keys must be exactly "otp", "mobileNumber" and "uuid". A missing key passes null
        // into the builder.
        val quickPayGVConfirmPaymentRequest = com.payu.india.Model.QuickPay.b.b()
            .f(requestParams["otp"])
            .e(requestParams["mobileNumber"])
            .g(requestParams["uuid"])
            .d()
        com.payu.india.Tasks.d(paymentModel).c(quickPayGVConfirmPaymentRequest,this)
    }

    init {
        this.listener = listener
    }
}
