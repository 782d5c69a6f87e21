/*
 * Standing-instruction (recurring payment) params of a payment: their presence makes the payment
 * an SI one; hashFlagEnabled adds the trailing 1| to the SI hash string.
 */
package com.payu.paymentparamhelper;

public class SIParams {

    private BillingDetails billingDetails;
    private boolean hashFlagEnabled;

    public BillingDetails getBillingDetails() {
        return billingDetails;
    }

    public void setBillingDetails(BillingDetails billingDetails) {
        this.billingDetails = billingDetails;
    }

    public boolean isHashFlagEnabled() {
        return hashFlagEnabled;
    }

    public void setHashFlagEnabled(boolean hashFlagEnabled) {
        this.hashFlagEnabled = hashFlagEnabled;
    }
}
