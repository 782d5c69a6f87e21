package com.payu.base.models;

/**
 * A buy-now-pay-later option. A stored option is cloned before its eligibility is set on it.
 */
public class BnplOption extends PaymentOption implements Cloneable {
    private boolean isEligible;

    public boolean isEligible() {
        return isEligible;
    }

    public void setEligible(boolean eligible) {
        isEligible = eligible;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
