package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the outcome of a card lookup (MCP).
 */
public interface LookupApiListener {
    void onLookupApiResponse(PayuResponse payuResponse);
}
