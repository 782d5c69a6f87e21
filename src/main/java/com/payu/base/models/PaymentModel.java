/*
 * Pairs the option the payer chose with the state its payment moves to next. It can also carry a
 * list of options. Because it is a ParcelableModel, all three fields are written to a parcel
 * together in their serialized form.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * The option chosen to pay with and the state its payment goes to.
 */
public class PaymentModel implements ParcelableModel {
    /**
     * Separate from paymentOption, and nothing here keeps the two consistent with each other.
     */
    private ArrayList<PaymentOption> paymentOptionList;
    private PaymentOption paymentOption;
    /**
     * Null until it is set, and a null state means no next state has been given.
     */
    private PaymentFlowState paymentFlowState;

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public PaymentFlowState getPaymentFlowState() {
        return paymentFlowState;
    }

    public void setPaymentFlowState(PaymentFlowState paymentFlowState) {
        this.paymentFlowState = paymentFlowState;
    }

    public ArrayList<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    public void setPaymentOptionList(ArrayList<PaymentOption> paymentOptionList) {
        this.paymentOptionList = paymentOptionList;
    }
}
