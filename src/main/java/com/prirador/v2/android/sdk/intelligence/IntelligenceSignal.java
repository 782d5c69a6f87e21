/*
 * Abstract class without members; IntelligenceChecker uses it as the return type of createSignal
 * and getSignal.
 */
package com.prirador.v2.android.sdk.intelligence;

public abstract class IntelligenceSignal {
}
