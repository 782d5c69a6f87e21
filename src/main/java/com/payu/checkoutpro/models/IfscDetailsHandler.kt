/*
 * Maps the reply from an IFSC lookup into an IFSCDetails for an OnIFSCDetailsListener, and every
 * outcome hides the listener's progress dialog first. A success status, in any letter case, with
 * details available yields the details. A success without details and a non-success reply both end
 * in onError. The companion's showIfscError lets other code report an error for a given handler in
 * the same way.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.IFSCDetails
import com.payu.india.Interfaces.IfscDetailsListener
import com.payu.india.Model.PayuResponse

class IfscDetailsHandler(
    private val ifscCode: String,
    private val ifscDetailsListener: OnIFSCDetailsListener
) : IfscDetailsListener {
    companion object {
        /**
         * Wraps the message and the optional code in an ErrorResponse, then hides the progress
         * dialog before calling onError.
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

    override fun onIfscDetailsResponse(apiResponse: PayuResponse?) {
        // Letter case is ignored, so "success" also counts; a null response fails this check and
        // reports a null message and code.
        if (apiResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            ifscDetailsListener.showProgressDialog(false)
            // A success status whose isIfscCodeDetailsAvailable is not true is reported as "Invalid IFSC Details", with
            // a null error code.
            val response = if (apiResponse?.isIfscCodeDetailsAvailable == true) {
                // Each field is copied under the same name, except ifscCode, which comes from
                // ifsc.
                with(apiResponse.ifscCodeDetails) {
                    IFSCDetails(
                        bankName = bankName,
                        bank = bank,
                        address = address,
                        micr = micr,
                        branch = branch,
                        contact = contact,
                        ifscCode = ifsc,
                        city = city,
                        std = std,
                        state = state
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
                errorMessage = apiResponse?.responseStatus?.result
                errorCode = apiResponse?.responseStatus?.code
            }
            ifscDetailsListener.showProgressDialog(false)
            ifscDetailsListener.onError(error)
        }
    }
}
