package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the outcome of sending, resending or verifying a sign-in OTP.
 */
public interface SignInOtpListener {
    void onSignInOtpResponse(PayuResponse payuResponse);
}
