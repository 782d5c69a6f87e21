/*
 * Asks for an OTP for quick-pay sign-in by mobile number and passes on the outcome. execute builds
 * an OtpRequest from the mobileNumber entry of requestParams. It then calls sendOtp on a
 * SignInOtpLauncher made from payuConfig, passing this object as the QuickPayListener.
 * onQuickPayResponse then reports success or an error to the OnGVQuickPayListener.
 */
package com.payu.checkoutpro.models

import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Model.QuickPay.OtpRequest
import com.payu.india.Model.PayuResponse
import java.util.HashMap

class QuickPayMobileRequest(
    paymentParams: com.payu.paymentparamhelper.PaymentParams, payUPaymentParams: PayUPaymentParams,
    @JvmField val requestParams: HashMap<String, String>,
    listener: OnGVQuickPayListener
) : ExecutableRequest(
    payUPaymentParams, paymentParams, listener
), com.payu.india.Interfaces.QuickPayListener {
    @JvmField
    val logTag: String = QuickPayMobileRequest::class.java.simpleName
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
        Log.d(logTag, "payuResponse map $payuResponse")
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
        Log.d(logTag, " callApi")
        // A missing mobileNumber key passes null to the builder.
        val otpRequest = OtpRequest.Builder().setMobile(requestParams["mobileNumber"]).build()
        com.payu.india.Tasks.SignInOtpLauncher(payuConfig).sendOtp(otpRequest,this)
    }

    init {
        this.listener = listener
    }
}
