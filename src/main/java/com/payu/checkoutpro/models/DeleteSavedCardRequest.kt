/*
 * Runs the delete_user_card post-service command once the merchant has signed it. The progress
 * dialog is shown only after the post data is accepted and is hidden when the answer arrives. The
 * listener then gets either onDeletedSuccessfully or onError with the gateway's result text.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.PostServiceTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONObject

/**
 * The delete_user_card command: removes a saved card (var1 names it and the payer) from the
 * payer's saved options; the listener hears the deletion or the gateway's message.
 */
internal class DeleteSavedCardRequest(
    paymentParams: PaymentParams,
    private val var1: String,
    private val deleteListener: OnDeleteSavedOptionListener
) : HashCallbackRequest(paymentParams, deleteListener) {

    override fun getCommand(): String = "delete_user_card"

    override fun execute(hash: String?) {
        // If the post data cannot be set, nothing happens and no progress dialog is shown.
        if (!setPostServiceData(var1, hash)) return
        deleteListener.showProgressDialog(true)
        object : PostServiceTask() {
            override fun read(answer: JSONObject, payuResponse: PayuResponse) {
            }

            override fun onPostExecute(payuResponse: PayuResponse) {
                deleteListener.showProgressDialog(false)
                // Success needs both a zero status code and a raw answer.
                if (payuResponse.responseStatus?.code == 0 && payuResponse.rawResponse != null) {
                    deleteListener.onDeletedSuccessfully()
                } else {
                    deleteListener.onError(ErrorResponse().apply { errorMessage = payuResponse.responseStatus?.result })
                }
            }
        }.execute(payuConfig)
    }

    /**
     * An empty or missing hash for this command means execute is never called, and the listener
     * gets no callback.
     */
    override fun onHashGenerated(hash: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hash[getCommand()])) {
            execute(hash[getCommand()])
        }
    }
}
