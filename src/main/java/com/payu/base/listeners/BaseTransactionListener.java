package com.payu.base.listeners;

import com.payu.base.models.PaymentModel;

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
}
