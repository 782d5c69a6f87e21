package com.google.firebase.sessions

import android.util.Log
import com.google.firebase.inject.Provider

class h(
        private val a: Provider<Any>
) : i {

    companion object {
    }

    override fun a(p: P) {
        val transport = (a.get() as com.google.android.datatransport.j)
                .a(
                        "FIREBASE_APPQUALITY_SESSION",
                        P::class.java,
                        com.google.android.datatransport.c.b("json")
                ) { p -> c(p) }

        transport.b(com.google.android.datatransport.d.f(p))
    }

    /**
     * Encodes an event as the UTF-8 bytes of the string from Q.c().b(p); the event type name is
     * logged at debug level on every call.
     */
    private fun c(p: P): ByteArray {
        val s = Q.c().b(p)
        Log.d("FirebaseSessions", "Session Event Type: ${p.b().name}")
        return s.toByteArray(Charsets.UTF_8)
    }
}
