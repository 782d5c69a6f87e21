package com.payu.base.listeners;

import com.payu.base.models.ApiResponse;

/**
 * Receives the eligibility of a wallet, VPA, EMI or BNPL option.
 */
public interface VerifyServiceListener {
    void eligibilityDetails(ApiResponse apiResponse);
}
