package com.google.firebase.sessions

import android.util.Log
import com.google.firebase.inject.Provider

class h(
        private val transportFactoryProvider: Provider<Any>
) : i {

    companion object {
    }

    override fun a(event: P) {
        val transport = (transportFactoryProvider.get() as com.google.android.datatransport.j)
                .a(
                        "FIREBASE_APPQUALITY_SESSION",
                        P::class.java,
                        com.google.android.datatransport.c.b("json")
                ) { data -> encode(data) }

        transport.b(com.google.android.datatransport.d.f(event))
    }

    /**
     * Encodes an event as the UTF-8 bytes of the string from Q.c().b(event); the event type name is
     * logged at debug level on every call.
     */
    private fun encode(event: P): ByteArray {
        val json = Q.c().b(event)
        Log.d("FirebaseSessions", "Session Event Type: ${event.b().name}")
        return json.toByteArray(Charsets.UTF_8)
    }
}
