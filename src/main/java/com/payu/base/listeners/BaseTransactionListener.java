package com.payu.base.listeners;

/**
 * The checkout screen's transaction listener, which the API layer is connected to.
 */
public interface BaseTransactionListener extends BaseApiListener {
}
