// Stand-in for PayU's OTP parser callback.
package com.payu.otpparser

interface OtpCallback {
    fun onOtpReceived(otp: String)
    fun onUserDenied()
}
