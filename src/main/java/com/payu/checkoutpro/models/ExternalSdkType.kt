/*
 * Lists external SDKs, each paired with the fully qualified class name it is known by.
 */
package com.payu.checkoutpro.models

enum class ExternalSdkType constructor(val className: String) {
    OLAMONEY("com.payu.olamoney.OlaMoney"),
    OTP_ASSIST("com.payu.otpassist.PayUOtpAssist"),
    UPI("com.payu.upisdk.UpiWrapper");
}
