/*
 * Enumerates three authentication kinds, PHONE, EMAIL and OAUTH, with ordinals 0 to 2.
 */
package com.prirador.v2.android.sdk.dto;

public enum AuthMethod {
    PHONE, EMAIL, OAUTH
}
