package com.payu.base.listeners;

import java.util.HashMap;

/**
 * Receives the merchant's hashes, keyed by command name.
 */
public interface HashGenerationListener {
    void onHashGenerated(HashMap<String, String> hashes);
}
