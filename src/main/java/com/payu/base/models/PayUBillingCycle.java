package com.payu.base.models;

/**
 * How often a standing instruction bills the payer.
 */
public enum PayUBillingCycle {
    DAILY, WEEKLY, MONTHLY, YEARLY, ONCE, ADHOC
}
