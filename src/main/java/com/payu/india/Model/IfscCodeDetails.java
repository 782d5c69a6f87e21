/*
 * Holds the ten fields of one IFSC lookup answer and exposes them through getters only; there are
 * no setters and no declared constructor.
 */
package com.payu.india.Model;

/**
 * The bank branch that an IFSC code names.
 */
public class IfscCodeDetails {

    /**
     * Nothing in the class assigns these fields, so each getter returns null unless they are
     * filled by code outside the class's own methods.
     */
    private String bankName;
    private String bank;
    private String address;
    private String micr;
    private String branch;
    private String contact;
    private String ifsc;
    private String city;
    private String std;
    private String state;

    public String getBankName() {
        return bankName;
    }

    public String getBank() {
        return bank;
    }

    public String getAddress() {
        return address;
    }

    public String getMicr() {
        return micr;
    }

    public String getBranch() {
        return branch;
    }

    public String getContact() {
        return contact;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getCity() {
        return city;
    }

    public String getStd() {
        return std;
    }

    public String getState() {
        return state;
    }
}
