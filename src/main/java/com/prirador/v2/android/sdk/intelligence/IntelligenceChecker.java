/*
 * Gates creation of an IntelligenceSignal on isEnabled, which returns false, so getSignal returns
 * null and verifyIntegrity and enforce return without doing anything. createSignal itself returns
 * null, so no path through this class yields a signal object.
 */
package com.prirador.v2.android.sdk.intelligence;

public final class IntelligenceChecker {
    public static final IntelligenceChecker instance = new IntelligenceChecker();

    private IntelligenceChecker() {
    }

    public final IntelligenceSignal createSignal() {
        return null;
    }

    public final IntelligenceSignal getSignal() {
        if (isEnabled()) {
            createSignal();
        }
        return null;
    }

    public final boolean isEnabled() {
        return false;
    }

    public final void verifyIntegrity() {
        if (isEnabled()) {
            createSignal();
            throw new NullPointerException();
        }
    }

    public final void enforce() {
        if (isEnabled()) {
            createSignal();
            throw new NullPointerException();
        }
    }
}
