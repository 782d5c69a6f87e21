package com.payu.base.listeners;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;

import java.util.ArrayList;

import java.util.HashMap;

/**
 * The checkout screen's transaction listener, which the API layer is connected to: it asks the
 * merchant for the hash of a hashString (the map holds hashName and hashString) and hands the
 * merchant's answer to the given listener, shows the next state of a payment, and hears its end.
 */
public interface BaseTransactionListener extends BaseApiListener {

    void generateHash(HashMap<String, String> valueMap, HashGenerationListener hashGenerationListener);

    void loadNextState(PaymentModel paymentModel);

    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);

    /** Shows a screen that a payment step needs (a bank page, an OTP page). */
    void loadNextState(Fragment fragment);

    /** Shows the payment options again after a failed payment. */
    void loadRetryPaymentOption(ArrayList<PaymentMode> quickOptions, ArrayList<PaymentMode> moreOptions);

    void onPaymentCancel();

    void setWebViewProperties(WebView webView, Object bank);

    void showLoaderScreen(boolean showLoader);
}
