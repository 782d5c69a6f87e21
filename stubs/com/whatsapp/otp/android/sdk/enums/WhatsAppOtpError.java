// Stands in for the WhatsApp OTP SDK's WhatsAppOtpError (an AAR).
package com.whatsapp.otp.android.sdk.enums;

public enum WhatsAppOtpError {
    INTENT_IS_NOT_FROM_WHATSAPP,
    OTP_CODE_NOT_RECEIVED,
    GENERIC_EXCEPTION
}
