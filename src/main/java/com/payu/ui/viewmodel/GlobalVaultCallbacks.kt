package com.payu.ui.viewmodel

import android.widget.EditText
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.SavedCardOption
import com.payu.otpparser.OtpCallback
import com.payu.ui.R
import com.payu.ui.model.models.SnackBarModel

/**
 * The OTP was sent: the answer's id is kept for the verification, the sheet turns to the OTP
 * step and the resend wait starts.
 */
class SendOtpCallback(val viewModel: CheckoutViewModel) : OnGVQuickPayListener {
    override fun onSuccess(response: Any?) {
        (response as? String)?.let { viewModel.merchantId = it }
        viewModel.otpFlowLiveData.value = true
        viewModel.showGlobalVaultResendOTPTimer()
    }

    override fun onError(errorResponse: ErrorResponse) {
        viewModel.phoneErrorLiveData.value =
            errorResponse.errorMessage ?: viewModel.application.getString(R.string.payu_couldnt_fetch_details)
    }
}

/**
 * The OTP was sent again: the resend wait starts over; an error shows under the OTP field.
 */
class ResendOtpCallback(val viewModel: CheckoutViewModel) : OnGVQuickPayListener {
    override fun onSuccess(response: Any?) {
        (response as? String)?.let { viewModel.merchantId = it }
        viewModel.resendTextLiveData.value = ""
        viewModel.showGlobalVaultResendOTPTimer()
    }

    override fun onError(errorResponse: ErrorResponse) {
        viewModel.resendCountLiveData.value = 0
        viewModel.resendTextLiveData.value =
            errorResponse.errorMessage ?: viewModel.application.getString(R.string.payu_couldnt_fetch_details)
    }
}

/**
 * Puts an OTP read from an SMS into the OTP field.
 */
class OtpReceiverCallback(val viewModel: CheckoutViewModel, val editText: EditText) : OtpCallback {
    override fun onOtpReceived(otp: String?) {
        if (!otp.isNullOrEmpty()) {
            editText.setText(otp)
            editText.setSelection(otp.length)
        }
    }
}

/**
 * The MCP lookup of an international saved card: once it has been made the card is paid; its
 * progress and errors show on the checkout.
 */
class CardLookupCallback(val viewModel: CheckoutViewModel, val card: SavedCardOption) : OnLookupApiListener {
    override fun onLookupApiCalled() {
        viewModel.progressLiveData.value = false
        viewModel.proceedWithOption(card)
    }

    override fun onError(errorResponse: ErrorResponse) {
        viewModel.progressLiveData.value = false
        viewModel.snackBarLiveData.value = SnackBarModel(errorResponse.errorMessage, R.drawable.payu_credit_debit_cards)
    }

    override fun showProgressDialog(showDialog: Boolean) {
        viewModel.progressLiveData.value = showDialog
    }
}
