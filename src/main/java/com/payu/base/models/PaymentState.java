package com.payu.base.models;

/**
 * States of the payment flow; the gateway's detail states are matched against these names.
 */
public enum PaymentState {
    Default, INTENT, VPAEligibility, MCP, FullCard, BankDetails, MobileEligibility,
    CardTenureEligibility, CardnumTenureEligibility, CardMobileTenureEligibility,
    CardnumMobileTenureEligibility, MobilePanTenureEligibility
}
