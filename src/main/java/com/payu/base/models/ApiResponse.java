/*
 * A plain holder handed to VerifyServiceListener.eligibilityDetails; its setters store values as
 * given, with no checks.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * An eligibility answer: its status and message, and the eligible options.
 */
public class ApiResponse {
    /**
     * Boxed, so it stays null until set; callers must tell null apart from false before unboxing.
     */
    private Boolean status;
    private String errorMessage;
    private String successMessage;
    /**
     * Null until set; the getter returns the stored list itself, so changes to it show through.
     */
    private ArrayList<PaymentOption> paymentOptionList;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public ArrayList<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    public void setPaymentOptionList(ArrayList<PaymentOption> paymentOptionList) {
        this.paymentOptionList = paymentOptionList;
    }
}
