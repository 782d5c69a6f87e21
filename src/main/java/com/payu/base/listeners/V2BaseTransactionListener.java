package com.payu.base.listeners;

import java.util.HashMap;

/**
 * Second transaction role of the checkout screen: it asks the merchant for the hashes in the map
 * and hands them to the given listener.
 */
public interface V2BaseTransactionListener {
    void generateV2Hash(HashMap<String, String> valueMap, HashGenerationListener hashGenerationListener);
}
