/*
 * Copies the SDK authentication data into PaymentParams as an SdkInfo object, together with its
 * ephemeral public key and fixed device render options. It then appends an entry for this SDK to
 * the sdkPlatformData JSON array string. paymentParams is changed in place and nothing is
 * returned.
 */
package com.payu.threeDS2.utils

import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.threeDS2Params.DeviceRenderOptions
import com.payu.paymentparamhelper.threeDS2Params.SdkEphemPubKey
import com.payu.paymentparamhelper.threeDS2Params.SdkInfo
import com.payu.threedsbase.data.AuthRequestData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SdkInfoPopulator {

    fun populateSdkInfo(
        sdkInfoData: AuthRequestData,
        paymentParams: PaymentParams
    ) {
        val sdkInfo = SdkInfo()
        sdkInfo.sdkEncData = sdkInfoData.sdkEncData
        sdkInfo.sdkAppId = sdkInfoData.sdkAppId
        sdkInfo.sdkReferenceNumber = sdkInfoData.sdkReferenceNumber
        sdkInfo.sdkTransId = sdkInfoData.sdkTransId
        sdkInfo.sdkMaxTimeout = "05"

        val deviceData = SdkEphemPubKey()
        deviceData.crv = sdkInfoData.crv
        deviceData.kty = sdkInfoData.kty
        deviceData.x = sdkInfoData.x
        deviceData.y = sdkInfoData.y
        // Only the four key fields crv, kty, x and y are copied into the ephemeral key.
        sdkInfo.sdkEphemPubKey = deviceData

        val deviceRequestType = DeviceRenderOptions()
        deviceRequestType.sdkInterface = "03"
        deviceRequestType.sdkUiType = mutableListOf("05", "01", "02", "03", "04")
        sdkInfo.deviceRenderOptions = deviceRequestType

        paymentParams.sdkInfo = sdkInfo

        // Existing platform entries are kept and this SDK's entry is appended, so calling the
        // method twice adds two identical entries.
        val sdkPlatformData = paymentParams.sdkPlatformData
        var jsonArray = JSONArray()

        // If the stored string is not a valid JSON array, the catch leaves jsonArray as the empty
        // array created above. sdkPlatformData is then overwritten with "[]", and its earlier
        // content is lost.
        try {
            jsonArray = if (sdkPlatformData == null) {
                JSONArray()
            } else {
                JSONArray(sdkPlatformData)
            }
            val jsonObject = JSONObject()
            jsonObject.put("platform", "android")
            jsonObject.put("name", "ThreeDS")
            jsonObject.put("version", "1.0.3")
            jsonArray.put(jsonObject)
        } catch (ignored: JSONException) {
        }

        paymentParams.sdkPlatformData = jsonArray.toString()
    }
}
