// Stands in for the WhatsApp OTP SDK's WhatsAppOtpHandler (an AAR): finds WhatsApp on the device and
// sends it the OTP handshake broadcast, carrying a PendingIntent that names this app.
package com.whatsapp.otp.android.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WhatsAppOtpHandler {
    static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public boolean isWhatsAppInstalled(Context context) {
        for (String pkg : WHATSAPP_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public void sendOtpIntentToWhatsApp(Context context) {
        PendingIntent self = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        for (String pkg : WHATSAPP_PACKAGES) {
            Intent handshake = new Intent("com.whatsapp.otp.OTP_REQUESTED").setPackage(pkg).putExtra("_ci_", self);
            context.sendBroadcast(handshake);
        }
    }
}
