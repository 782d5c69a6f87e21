package com.payu.base.models;

/**
 * The state a payment goes to next.
 */
public class PaymentFlowState implements java.io.Serializable {
    private PaymentState paymentState;

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }
}
