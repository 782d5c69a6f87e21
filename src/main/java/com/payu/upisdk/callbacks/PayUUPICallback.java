package com.payu.upisdk.callbacks;

/**
 * Receives the answer to a UPI command (such as validateVPA) with the command's name; the answer
 * is null when the call failed.
 */
public abstract class PayUUPICallback {

    public void onCommandResponse(String response, String command) {
    }
}
