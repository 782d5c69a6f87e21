/*
 * Describes a recurring payment: the amount billed each cycle, the cycle and its interval, a
 * free-trial flag, and the start and end dates. All values are stored as given, with no parsing or
 * range checks, so a bad date or a negative interval passes through unchanged.
 */
package com.payu.base.models;

/**
 * A standing instruction (recurring payment): what is billed, how often, and between which dates
 * (yyyy-MM-dd).
 */
public class PayUSIParams {
    /**
     * Kept as text like the payment amount, and not compared with it here.
     */
    private String billingAmount;
    /**
     * Boxed, so null means no interval was given, and zero or a negative number is stored as it
     * is.
     */
    private Integer billingInterval;
    private PayUBillingCycle billingCycle;
    /**
     * Primitive, so it defaults to false.
     */
    private boolean isFreeTrial;
    /**
     * Stored as a string, so nothing here checks that the start date falls before the end date.
     */
    private String paymentStartDate;
    private String paymentEndDate;

    public String getBillingAmount() {
        return billingAmount;
    }

    public void setBillingAmount(String billingAmount) {
        this.billingAmount = billingAmount;
    }

    public Integer getBillingInterval() {
        return billingInterval;
    }

    public void setBillingInterval(Integer billingInterval) {
        this.billingInterval = billingInterval;
    }

    public PayUBillingCycle getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(PayUBillingCycle billingCycle) {
        this.billingCycle = billingCycle;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        isFreeTrial = freeTrial;
    }

    public String getPaymentStartDate() {
        return paymentStartDate;
    }

    public void setPaymentStartDate(String paymentStartDate) {
        this.paymentStartDate = paymentStartDate;
    }

    public String getPaymentEndDate() {
        return paymentEndDate;
    }

    public void setPaymentEndDate(String paymentEndDate) {
        this.paymentEndDate = paymentEndDate;
    }
}
