/*
 * The recurring-payment schedule of a standing instruction: HashBuilder writes these fields, in
 * this order, into the billing JSON of the SI hash, and PaymentPostParamsBuilder posts the same
 * JSON as si_details.
 */
package com.payu.paymentparamhelper;

public class BillingDetails {

    /**
     * A string written into si_details exactly as given, so its text (such as 100.00 rather than
     * 100) is what goes into the SI JSON.
     */
    private String billingAmount;
    /**
     * A null string field here is dropped from si_details, since org.json's put removes a key
     * given null instead of writing null.
     */
    private String billingCurrency;
    private String billingCycle;
    /**
     * An int, so it goes into si_details as a JSON number, and an unset interval is written as 0
     * rather than left out.
     */
    private int billingInterval;
    private String paymentStartDate;
    private String paymentEndDate;
    /**
     * Optional: written to si_details only when non-empty, so null and empty both leave remarks
     * out.
     */
    private String remarks;

    public String getBillingAmount() {
        return billingAmount;
    }

    public void setBillingAmount(String billingAmount) {
        this.billingAmount = billingAmount;
    }

    public String getBillingCurrency() {
        return billingCurrency;
    }

    public void setBillingCurrency(String billingCurrency) {
        this.billingCurrency = billingCurrency;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }

    public int getBillingInterval() {
        return billingInterval;
    }

    public void setBillingInterval(int billingInterval) {
        this.billingInterval = billingInterval;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
