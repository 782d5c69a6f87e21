/*
 * Two readiness states, NOT_READY then READY, with ordinals 0 and 1.
 */
package com.prirador.v2.android.sdk.main;

public enum ReadyState {
    NOT_READY,
    READY;
}
