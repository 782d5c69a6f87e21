/*
 * Three constants in the order LOW, MEDIUM, HIGH, so their ordinals run from 0 to 2.
 */
package com.elvevio.threeds2.sdk.cfg;

public enum Level {
    LOW,

    MEDIUM,

    HIGH;
}
