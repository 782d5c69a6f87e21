package com.payu.india.Model;

import java.util.ArrayList;

/**
 * One payment option of the merchant's checkout details: its bank code, its title, the state its
 * payment flow starts in, whether it is up (and, for BNPL, whether the payer is eligible), the charges
 * on it, and the UPI handles it takes.
 */
public class PaymentProductDetails {

    private String bankCode;
    private String title;
    private String paymentState;
    private boolean up;
    private boolean eligible;
    private double additionalCharge;
    private double gst;
    private ArrayList<String> handles;

    public ArrayList<String> getHandles() {
        return handles;
    }

    public void setHandles(ArrayList<String> handles) {
        this.handles = handles;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public double getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(double additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }
}
