/*
 * Checks the OTP the user entered for quick-pay sign-in and passes on the outcome. execute builds
 * a VerifyOtpRequest from the otp, mobileNumber and uuid entries of requestParams. It calls
 * verifyOtp on a SignInOtpLauncher made from payuConfig, with this object as the QuickPayListener.
 * onQuickPayResponse then reports success or an error to the OnGVQuickPayListener.
 */
package com.payu.checkoutpro.models

import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Model.PayuResponse
import java.util.HashMap

class QuickPayVerifyOtpRequest(
    paymentParams: com.payu.paymentparamhelper.PaymentParams, payUPaymentParams: PayUPaymentParams,
    @JvmField val requestParams: HashMap<String, String>,
    listener: OnGVQuickPayListener
) : ExecutableRequest(
    payUPaymentParams, paymentParams, listener
), com.payu.india.Interfaces.QuickPayListener {
    @JvmField
    val TAG = "QuickPayVerifyOTPObject"
    /**
     * Narrows the base listener to OnGVQuickPayListener and is assigned from the constructor
     * argument in init.
     */
    override val listener: OnGVQuickPayListener
    /**
     * A status of SUCCESS, in any case, gives onSuccess with the result text. Any other or null
     * status builds an ErrorResponse from the result and code.
     */
    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(TAG, "payuResponse map $payuResponse")
        // Code for handling API response
        if (payuResponse.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            listener.onSuccess(payuResponse.responseStatus?.result)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse.responseStatus?.result
            errorResponse.errorCode = payuResponse.responseStatus?.code
            listener.onError(errorResponse)
        }
    }

    override fun execute() {
        Log.d(TAG, " callApi")
        // Any of the otp, mobileNumber or uuid keys that is missing from requestParams passes null
        // to its setter.
        val quickPayGVConfirmPaymentRequest = com.payu.india.Model.QuickPay.VerifyOtpRequest.Builder()
            .setOtp(requestParams["otp"])
            .setMobile(requestParams["mobileNumber"])
            .setUuid(requestParams["uuid"])
            .build()
        com.payu.india.Tasks.SignInOtpLauncher(payuConfig).verifyOtp(quickPayGVConfirmPaymentRequest,this)
    }

    init {
        this.listener = listener
    }
}
