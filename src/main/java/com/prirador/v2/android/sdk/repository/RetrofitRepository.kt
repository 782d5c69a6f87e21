/*
 * Builds a Retrofit SessionAuthApi client for a fixed base URL, using lenient Gson parsing and an
 * OkHttp client with a timeout in seconds. postParams sends both of its maps as string maps
 * through authenticateSession, inside callSafely, and parses the reply with
 * ResponseParser.parseResponseCatching. The client is built when service is first read, so the
 * debug-logging check happens at that moment and not when the repository is constructed.
 */
package com.prirador.v2.android.sdk.repository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.api.ApiLogInterceptor
import com.prirador.v2.android.sdk.network.api.SessionAuthApi
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.utils.ResponseParser
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitRepository(timeout: Long) : BaseRepository() {
    /**
     * Must stay lazy: gson is declared below, so building the service while the object is still
     * being initialized would pass a null Gson to the converter factory.
     */
    val service by lazy {
        newService(timeout)
    }

    private val gson: Gson = GsonBuilder().setLenient().create()

    /**
     * The same timeout applies to connect, read and write; for example, 30 allows each phase up to
     * 30 seconds.
     */
    private fun newService(timeout: Long): SessionAuthApi {
        val retrofitBuilder = Retrofit.Builder().baseUrl("https://api.prirador.com/")
            .client(OkHttpClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .apply {
                    // OkHttp runs application interceptors in the order they are added, so
                    // ApiLogInterceptor always sees a request before the optional body logger
                    // does.
                    addInterceptor(ApiLogInterceptor())
                    // Full request and response bodies go to PriradorLogger.debug only when
                    // isDebugLogging() returns true.
                    if (LongClawManager.isDebugLogging()) {
                        HttpLoggingInterceptor { message ->
                            PriradorLogger.instance.debug(message)
                        }.apply {
                            level = HttpLoggingInterceptor.Level.BODY
                        }.let {
                            addInterceptor(it)
                        }
                    }
                }
                .build()).addConverterFactory(GsonConverterFactory.create(gson)).build()

        return retrofitBuilder.create(SessionAuthApi::class.java)
    }

    suspend fun postParams(map: Map<String, Any?>, requestHeader: Map<String, Any?>) =
        callSafely {
            // Params and headers are both converted with toString, so a null value in either map
            // goes out as "null".
            service.authenticateSession(map.mapValues { it.value.toString() }, requestHeader.mapValues { it.value.toString() })
                .let {
                    ResponseParser.parseResponseCatching(it)
                }
        }

    companion object
}
