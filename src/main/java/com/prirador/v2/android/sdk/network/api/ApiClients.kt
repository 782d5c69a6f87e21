/*
 * Builds the SDK's two Retrofit services over two separately configured OkHttp clients. Each
 * client and service is created lazily on first use and then reused by this instance. Transaction
 * calls go through the main client, whose interceptors drop superseded duplicate requests, log
 * outcomes and add the shared request parameters. Raw string fetches use the poll client, which
 * has its own timeouts and no interceptors.
 */
package com.prirador.v2.android.sdk.network.api

import android.content.Context
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClients(
    private val context: Context,
    private val mainTimeout: Long,
    private val pollTimeout: Long,
    private val debug: Boolean
) {
    companion object {
        private const val AUTH_BASE = "https://user-auth.auth-vendor.example/"
        private const val CELLULAR_BASE = "https://80.in.safr.sekuramobile.com"
    }

    private val gson = GsonBuilder().setLenient().create()

    /**
     * Interceptors run in the order they are added, so duplicate detection and logging see the
     * request before the shared parameters are appended, and the logged latency includes that
     * step. All three timeouts use mainTimeout in seconds.
     */
    private val mainHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(mainTimeout, TimeUnit.SECONDS)
            readTimeout(mainTimeout, TimeUnit.SECONDS)
            writeTimeout(mainTimeout, TimeUnit.SECONDS)
            addInterceptor(CancelDuplicateInterceptor())
            addInterceptor(ApiLogInterceptor())
            addInterceptor(RequestParamsInterceptor())

            if (debug) {

            }
        }.build()
    }

    private val pollHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(pollTimeout, TimeUnit.SECONDS)
            readTimeout(pollTimeout, TimeUnit.SECONDS)
            writeTimeout(pollTimeout, TimeUnit.SECONDS)
            if (debug) {

            }
        }.build()
    }

    val userAuthApi: TransactionApi by lazy {
        Retrofit.Builder().baseUrl(AUTH_BASE)
            .client(mainHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(TransactionApi::class.java)
    }

    val cellularApi: RawStringApi by lazy {
        Retrofit.Builder().baseUrl(CELLULAR_BASE)
            .client(pollHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(RawStringApi::class.java)
    }

}
