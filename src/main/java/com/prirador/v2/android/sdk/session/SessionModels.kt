package com.prirador.v2.android.sdk.session

/** The answer of POST v4/session/authenticate: the refreshed session JWT. */
data class AuthSession(val jwt: String)

/** A stored session: its token, id and current JWT. */
data class SessionState(val sessionToken: String, val sessionId: String, val jwt: String)
