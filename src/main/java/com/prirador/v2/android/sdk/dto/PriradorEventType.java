/*
 * Ten event kinds; OAuthErrorMapper and ResponseUtils use them as the type of a PriradorResponse.
 */
package com.prirador.v2.android.sdk.dto;

public enum PriradorEventType {
    INITIATE,
    VERIFY,
    ONETAP,
    OTP_AUTO_READ,
    FALLBACK_TRIGGERED,
    FAILED,
    SDK_READY,
    DELIVERY_STATUS,
    AUTH_TERMINATED,
    AUTO_FLOW_ACTION
}
