package com.payu.india.Interfaces;

import java.util.HashMap;

/**
 * The merchant signs params.get("signing_string") with its salt and hands the signature back
 * through the callback, keyed by the command being signed.
 */
public interface SigningListener {
    void generateSignature(HashMap<String, String> params, SignatureCallback callback);
}
