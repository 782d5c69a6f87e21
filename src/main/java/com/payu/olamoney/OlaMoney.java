/*
 * Public entry point for the OlaMoney eligibility check: each call builds a fresh
 * OlaMoneyEligibilityChecker, so calls share no state, and passes it the activity, callback and
 * params; a null callback makes the call throw IllegalStateException.
 */
package com.payu.olamoney;

import android.app.Activity;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.PayUOlaMoneyParams;

/**
 * checkForPaymentAvailability checks if OlaMoney can be used as an payment option
 */
public class OlaMoney {

    /**
     * @param activity - activity from which this method is called
     * @param callback - callback for this method
     * @param params   - Class to hold necessary info needed by this method to start OlaMoneyEligibility flow
     */
    public void checkForPaymentAvailability(Activity activity, OlaMoneyCallback callback, PayUOlaMoneyParams params) {
        OlaMoneyEligibilityChecker eligibilityChecker = new OlaMoneyEligibilityChecker();
        eligibilityChecker.startEligibilityCheck(activity, callback, params);
    }
}
