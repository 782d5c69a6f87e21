/*
 * Adds the SDK's shared request parameters to outgoing calls. GET requests get them as extra query
 * parameters, POST requests with a body get them merged into the JSON object body, and every other
 * request passes through untouched. Values are read from PriradorCore, LongClawManager and
 * DeviceInfo at the moment each request is sent, so they reflect current state rather than the
 * state when the client was created.
 */
package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.main.PriradorCore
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
                // addQueryParameter appends rather than replaces, so a GET that already carries
                // version=V2 is sent with both version=V2 and version=V3.
                val newHttpUrlBuilder = originalRequest.url
                    .newBuilder()
                    .addQueryParameter("origin", "https://auth-vendor.example")
                    .addQueryParameter("version", "V3")
                    .addQueryParameter("tsId", PriradorCore.getSessionId())
                    .addQueryParameter("inId", PriradorCore.getInstallId())
                    .addQueryParameter("isHeadless", "true")
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("isLoginPage", "false")
                    .addQueryParameter("packageName", PriradorCore.getPackageName())
                    .addQueryParameter("package", PriradorCore.getPackageName())

                // uid is sent only when present and not blank, and token and asId only when
                // non-empty. appId, loginUri, deviceInfo and metadata below are always added.
                LongClawManager.uid?.let {
                    if (it.isNotBlank()) {
                        newHttpUrlBuilder.addQueryParameter("uid", it)
                    }
                }
                if (LongClawManager.getToken().isNotEmpty()) {
                    newHttpUrlBuilder.addQueryParameter("token", LongClawManager.getToken())
                }

                if (LongClawManager.asId.isNotEmpty()) {
                    newHttpUrlBuilder.addQueryParameter("asId", LongClawManager.asId)
                }

                newHttpUrlBuilder
                    .addQueryParameter("appId", LongClawManager.getAppId())
                    .addQueryParameter("loginUri", LongClawManager.redirectUrl)
                    .addQueryParameter(
                        "deviceInfo",
                        LongClawManager.getDeviceInfoProvider().getDeviceInfo().toString()
                    )
                    .addQueryParameter(
                        "metadata",
                        LongClawManager.getDeviceInfoProvider().getAppInfo().toString()
                    )


                val newHttpUrl = newHttpUrlBuilder.build()
                val newRequest = originalRequest.newBuilder()
                    .url(newHttpUrl)
                    .build()
                chain.proceed(newRequest)
            }

            originalRequest.method.equals("POST", ignoreCase = true) -> {
                if (originalRequest.body != null) {
                    // The body is copied into an in-memory buffer and decoded as UTF-8, so the
                    // whole payload is held in memory while it is rewritten.
                    val bodyString = originalRequest.body!!.let {
                        val buffer = Buffer()
                        it.writeTo(buffer)
                        buffer.readString(StandardCharsets.UTF_8)
                    }
                    // The body must be the text of a JSON object; anything else makes JSONObject
                    // throw JSONException, which ApiLogInterceptor reports and rethrows.
                    val requestParamsJson = JSONObject(bodyString)
                    //Add common params
                    requestParamsJson.put(
                        "origin",
                        "https://auth-vendor.example"
                    )
                    // put overwrites existing keys, so a body {"otp":"123","version":"V1"} is sent
                    // with otp 123, version V4 and the other shared fields.
                    requestParamsJson.put(
                        "version", "V4"
                    )
                    requestParamsJson
                        .put("tsId", PriradorCore.getSessionId())
                    requestParamsJson.put("inId", PriradorCore.getInstallId())
                    requestParamsJson.put(
                        "deviceInfo", LongClawManager.getDeviceInfoProvider().getDeviceInfo()
                            .toString()
                    )
                    requestParamsJson.put("loginUri", LongClawManager.redirectUrl)
                    requestParamsJson.put("appId", LongClawManager.getAppId())
                    // Here isHeadless is a JSON boolean and platform is HEADLESS, whereas GET
                    // sends the string "true" and android; version is V4 here and V3 on GET.
                    requestParamsJson
                        .put("isHeadless", true)
                    requestParamsJson.put("packageName", PriradorCore.getPackageName())
                    requestParamsJson.put("package", PriradorCore.getPackageName())
                    requestParamsJson.put("otpHash", DeviceInfo.instance.appSignatureShort)
                    requestParamsJson.put("platform", "HEADLESS")

                    // The rebuilt body is labelled application/json with UTF-8, replacing the
                    // original content type, while the request keeps its method.
                    val modifiedBody = requestParamsJson.toString().toRequestBody(
                        "application/json; charset=utf-8".toMediaTypeOrNull()
                    )
                    val newRequest = originalRequest.newBuilder()
                        .method(originalRequest.method, modifiedBody)
                        .build()
                    chain.proceed(newRequest)
                } else {
                    // A POST without a body is sent as it is, with no shared parameters.
                    chain.proceed(originalRequest)

                }
            }
            else -> {
                chain.proceed(originalRequest)
            }
        }
    }
}
