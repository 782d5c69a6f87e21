package com.payu.checkoutpro.models

import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.IFSCDetails
import com.payu.india.Interfaces.h
import com.payu.india.Model.i0

class IfscDetailsHandler(
    private val ifscCode: String,
    private val ifscDetailsListener: OnIFSCDetailsListener
) : h {
    companion object {
        /**
         * Hides the progress dialog before reporting the error. The errorCode is null unless the
         * caller passes one.
         */
        fun showIfscError(
            ifscDetailsHandler: IfscDetailsHandler,
            message: String?,
            errorCode: Int? = null
        ) {
            ifscDetailsHandler.ifscDetailsListener.let {
                val error = ErrorResponse().apply {
                    errorMessage = message
                    this.errorCode = errorCode
                }
                it.showProgressDialog(false)
                it.onError(error)
            }
        }
    }

    override fun a(apiResponse: i0?) {
        // This status check ignores case, so "success" also counts as a success.
        if (apiResponse?.z()?.status.equals("SUCCESS", ignoreCase = true)) {
            ifscDetailsListener.showProgressDialog(false)
            // A success status whose i0() is not true is reported as "Invalid IFSC Details", with
            // a null error code.
            val response = if (apiResponse?.i0() == true) {
                with(apiResponse.q()) {
                    IFSCDetails(
                        bankName = b(),
                        bank = d(),
                        address = g(),
                        mICR = h(),
                        bRANCH = j(),
                        contact = c(),
                        iFSCCODE = i(),
                        cITY = a(),
                        sTD = e(),
                        sTATE = f()
                    )
                }
            } else null
            if (response != null) {
                ifscDetailsListener.onIFSCDetailsReceived(response)
            } else {
                showIfscError(this, "Invalid IFSC Details")
            }
        } else {
            val error = ErrorResponse().apply {
                errorMessage = apiResponse?.z()?.result
                errorCode = apiResponse?.z()?.code
            }
            // Every path hides the progress dialog before the listener hears the outcome.
            ifscDetailsListener.showProgressDialog(false)
            ifscDetailsListener.onError(error)
        }
    }
}
