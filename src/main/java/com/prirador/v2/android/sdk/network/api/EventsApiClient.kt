/*
 * Wraps EventsApi in a Retrofit service built once, on first access to events, over a client from
 * DefaultHttpClientFactory, so event calls skip the interceptors of the main transaction client.
 */
package com.prirador.v2.android.sdk.network.api

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EventsApiClient {

    private val gson = GsonBuilder().setLenient().create()

    private val defaultHttpClient: OkHttpClient by lazy(DefaultHttpClientFactory)

    private val eventsApi: EventsApi by lazy {
        Retrofit.Builder().baseUrl(EVENTS_BASE)
            .client(defaultHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(EventsApi::class.java)
    }

    val events: EventsApi get() = eventsApi

    companion object {
        const val EVENTS_BASE = "https://events.auth-vendor.example/events/"
    }
}
