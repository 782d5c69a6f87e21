package com.payu.base.listeners;

import com.payu.base.models.IFSCDetails;

/**
 * Receives a bank branch's details for an IFSC code.
 */
public interface OnIFSCDetailsListener extends BaseApiListener {
    void onIFSCDetailsReceived(IFSCDetails ifscDetails);
}
