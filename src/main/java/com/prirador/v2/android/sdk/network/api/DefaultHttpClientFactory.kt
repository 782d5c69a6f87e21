/*
 * Supplies a plain OkHttpClient with 30-second connect, read and write timeouts and no
 * interceptors. Because it is a function object, it can be passed directly to lazy.
 */
package com.prirador.v2.android.sdk.network.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object DefaultHttpClientFactory : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()
    }
}
