package com.payu.india.Tasks;

import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.QuickPay.OtpRequest;
import com.payu.india.Model.QuickPay.VerifyOtpRequest;

import java.util.HashMap;

/**
 * Starts the sign-in OTP tasks for the global vault with the request's body on the config, and
 * hands their outcome to a QuickPayListener.
 */
public class SignInOtpLauncher {

    private final PayuConfig config;

    public SignInOtpLauncher(PayuConfig config) {
        this.config = config;
    }

    public void sendOtp(OtpRequest request, QuickPayListener listener) {
        config.setPostData(request.toJsonString());
        new SendSignInOtpTask(listener::onQuickPayResponse).execute((Object[]) new PayuConfig[]{config});
    }

    /** The params' "uuid" names the OTP session to send again. */
    public void resendOtp(OtpRequest request, HashMap params, QuickPayListener listener) {
        config.setPostData(request.toJsonString());
        new ResendSignInOtpTask(listener::onQuickPayResponse, params).execute((Object[]) new PayuConfig[]{config});
    }

    public void verifyOtp(VerifyOtpRequest request, QuickPayListener listener) {
        config.setPostData(request.toJsonString());
        new VerifySignInOtpTask(listener::onQuickPayResponse).execute((Object[]) new PayuConfig[]{config});
    }
}
