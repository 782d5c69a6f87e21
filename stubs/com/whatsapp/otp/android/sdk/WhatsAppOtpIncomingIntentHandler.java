// Stands in for the WhatsApp OTP SDK's WhatsAppOtpIncomingIntentHandler (an AAR): takes the code from
// an intent that WhatsApp sent (its PendingIntent "_ci_" was made by a WhatsApp package).
package com.whatsapp.otp.android.sdk;

import android.app.PendingIntent;
import android.content.Intent;

import com.whatsapp.otp.android.sdk.enums.WhatsAppOtpError;

import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class WhatsAppOtpIncomingIntentHandler {
    public void processOtpCode(Intent intent, Consumer<String> onOtp, BiConsumer<WhatsAppOtpError, Exception> onError) {
        try {
            PendingIntent sender = intent.getParcelableExtra("_ci_");
            if (sender == null || !Arrays.asList(WhatsAppOtpHandler.WHATSAPP_PACKAGES).contains(sender.getCreatorPackage())) {
                onError.accept(WhatsAppOtpError.INTENT_IS_NOT_FROM_WHATSAPP, null);
                return;
            }
            String code = intent.getStringExtra("code");
            if (code == null || code.isEmpty()) {
                onError.accept(WhatsAppOtpError.OTP_CODE_NOT_RECEIVED, null);
                return;
            }
            onOtp.accept(code);
        } catch (Exception e) {
            onError.accept(WhatsAppOtpError.GENERIC_EXCEPTION, e);
        }
    }
}
