package com.payu.india.Interfaces;

import java.util.HashMap;

/**
 * Takes the signatures back from the merchant, keyed by command (for example
 * "get_all_offer_details").
 */
public interface SignatureCallback {
    void onSignatureGenerated(HashMap<String, String> signatures);
}
