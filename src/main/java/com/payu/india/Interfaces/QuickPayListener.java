package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Receives the saved payment options and quick-pay tiles of a user.
 */
public interface QuickPayListener {
    void onQuickPayResponse(PayuResponse payuResponse);
}
