/*
 * Extends PaymentOption with either a UPI app, chosen by its package name, or a VPA the payer
 * types in. It also keeps a list of UPI handles. It is parcelled in its serialized form like every
 * other option.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * A UPI app (by package) or a VPA.
 */
public class UPIOption extends PaymentOption {
    /**
     * Starts as an empty list rather than null, but setUpiHandles can replace it with null.
     */
    private ArrayList<String> upiHandles = new ArrayList<>();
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

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * option.
     */
    public ArrayList<String> getUpiHandles() {
        return upiHandles;
    }

    public void setUpiHandles(ArrayList<String> upiHandles) {
        this.upiHandles = upiHandles;
    }
}
