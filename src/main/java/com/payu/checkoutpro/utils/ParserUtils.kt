package com.payu.checkoutpro.utils

import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.india.Model.PayuResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads gateway answers for the eligibility checks, and holds the environment of the requests
 * and the merchant's BNPL options.
 */
object ParserUtils {

    var isProduction: Boolean = false

    var bnplOptionList: ArrayList<PaymentOption>? = null

    /** validateVPA: a VPA is valid when isVPAValid is 1; the payer's name is the success message. */
    fun parseValidateVpaResponse(response: String?): ApiResponse {
        val apiResponse = ApiResponse()
        val json = try {
            JSONObject(response ?: "")
        } catch (e: JSONException) {
            null
        }
        if (json?.optInt("isVPAValid") == 1) {
            apiResponse.setStatus(true)
            apiResponse.setSuccessMessage(json.optString("payerAccountName"))
        } else {
            apiResponse.setStatus(false)
            apiResponse.setErrorMessage(PayUCheckoutProConstants.CP_VALIDATE_VPA_ERROR_MESSAGE)
        }
        return apiResponse
    }

    /**
     * The options whose bank code the answer lists, up, among its EMI and BNPL options, marked
     * eligible (a stored BNPL option as its clone).
     */
    fun filterEligibleOptions(response: PayuResponse?, options: ArrayList<PaymentOption>?): ArrayList<PaymentOption>? {
        val eligible = listOfNotNull(response?.ccEmi, response?.dcEmi, response?.cardlessEmi, response?.bnpl)
            .flatten().filter { it.isUp }.map { it.bankCode }.toSet()
        return options?.filter { (it.otherParams as? Map<*, *>)?.get("bankCode") in eligible }?.mapTo(ArrayList()) {
            when (it) {
                is BnplOption -> (it.clone() as BnplOption).apply { isEligible = true }
                is EMIOption -> it.apply { isEligible = true }
                else -> it
            }
        }
    }
}
