package com.payu.base.models;

/**
 * A UPI app (by package) or a VPA.
 */
public class UPIOption extends PaymentOption {
    private String vpa;
    private String packageName;

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
