package com.payu.ui.viewmodel

import android.os.CountDownTimer
import com.payu.ui.R

/**
 * Counts down the wait before an OTP may be resent: the seconds left, then 0.
 */
class ResendOtpTimer(millis: Long, val viewModel: CheckoutViewModel) : CountDownTimer(millis, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        viewModel.resendCountLiveData.value = (millisUntilFinished / 1000).toInt()
    }

    override fun onFinish() {
        viewModel.resendCountLiveData.value = 0
    }
}

/**
 * Shows how much of the wait for the OTP's verification has passed (percent); at its end the
 * verification counts as failed.
 */
class VerifyOtpTimer(private val millis: Long, val viewModel: CheckoutViewModel) : CountDownTimer(millis, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        viewModel.verifyCountLiveData.value = ((millis - millisUntilFinished) * 100 / millis).toInt()
    }

    override fun onFinish() {
        viewModel.verifyCountLiveData.value = 100
        viewModel.otpErrorLiveData.value = viewModel.application.getString(R.string.payu_couldnt_fetch_details)
    }
}
