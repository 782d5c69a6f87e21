/*
 * Keeps one SessionManager, built when the class loads, and hands that same object to every
 * getSession caller.
 */
package com.prirador.v2.android.sdk.session;

public final class SessionHolder {
    public static final SessionHolder instance = new SessionHolder();
    private static final SessionManager session = new SessionManager();

    private SessionHolder() {
    }

    public final SessionManager getSession() {
        return session;
    }
}
