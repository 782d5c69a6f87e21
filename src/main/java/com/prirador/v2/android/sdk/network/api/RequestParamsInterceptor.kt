package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.SdkCore
import com.prirador.v2.android.sdk.utils.DeviceInfo
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

class RequestParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        return when {
            originalRequest.method.equals("GET", ignoreCase = true) -> {
                val newHttpUrlBuilder = originalRequest.url
                    .newBuilder()
                    .addQueryParameter("origin", "https://auth-vendor.example")
                    .addQueryParameter("version", "V3")
                    .addQueryParameter("tsId", SdkCore.sessionId)
                    .addQueryParameter("inId", SdkCore.deviceId)
                    .addQueryParameter("isHeadless", "true")
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("isLoginPage", "false")
                    .addQueryParameter("packageName", SdkCore.packageName)
                    .addQueryParameter("package", SdkCore.packageName)

                LongClawManager.uId?.let {
                    if (it.isNotBlank()) {
                        newHttpUrlBuilder.addQueryParameter("uid", it)
                    }
                }
                if (LongClawManager.asId.isNotEmpty()) {
                    newHttpUrlBuilder.addQueryParameter("token", LongClawManager.asId)
                }

                if (LongClawManager.token.isNotEmpty()) {
                    newHttpUrlBuilder.addQueryParameter("asId", LongClawManager.token)
                }

                newHttpUrlBuilder
                    .addQueryParameter("appId", LongClawManager.deviceId)
                    .addQueryParameter("loginUri", LongClawManager.redirectUrl)
                    .addQueryParameter(
                        "deviceInfo",
                        LongClawManager.sdkService.deviceInfo().toString()
                    )
                    .addQueryParameter(
                        "metadata",
                        LongClawManager.sdkService.metadata().toString()
                    )


                val newHttpUrl = newHttpUrlBuilder.build()
                val newRequest = originalRequest.newBuilder()
                    .url(newHttpUrl)
                    .build()
                chain.proceed(newRequest)
            }

            originalRequest.method.equals("POST", ignoreCase = true) -> {
                if (originalRequest.body != null) {
                    val bodyString = originalRequest.body!!.let {
                        val buffer = Buffer()
                        it.writeTo(buffer)
                        buffer.readString(StandardCharsets.UTF_8)
                    }
                    val requestParamsJson = JSONObject(bodyString)
                    //Add common params
                    requestParamsJson.put(
                        "origin",
                        "https://auth-vendor.example"
                    )
                    requestParamsJson.put(
                        "version", "V4"
                    )
                    requestParamsJson
                        .put("tsId", SdkCore.sessionId)
                    requestParamsJson.put("inId", SdkCore.deviceId)
                    requestParamsJson.put(
                        "deviceInfo", LongClawManager.sdkService.deviceInfo()
                            .toString()
                    )
                    requestParamsJson.put("loginUri", LongClawManager.redirectUrl)
                    requestParamsJson.put("appId", LongClawManager.deviceId)
                    requestParamsJson
                        .put("isHeadless", true)
                    requestParamsJson.put("packageName", SdkCore.packageName)
                    requestParamsJson.put("package", SdkCore.packageName)
                    requestParamsJson.put("otpHash", DeviceInfo.appSignatureShort)
                    requestParamsJson.put("platform", "HEADLESS")

                    val modifiedBody = requestParamsJson.toString().toRequestBody(
                        "application/json; charset=utf-8".toMediaTypeOrNull()
                    )
                    val newRequest = originalRequest.newBuilder()
                        .method(originalRequest.method, modifiedBody)
                        .build()
                    chain.proceed(newRequest)
                } else {
                    chain.proceed(originalRequest)

                }
            }
            else -> {
                chain.proceed(originalRequest)
            }
        }
    }
}
