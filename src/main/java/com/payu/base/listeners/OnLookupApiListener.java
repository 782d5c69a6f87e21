package com.payu.base.listeners;

/**
 * Told that the MCP card lookup answered.
 */
public interface OnLookupApiListener extends BaseApiListener {
    void onLookupApiCalled();
}
