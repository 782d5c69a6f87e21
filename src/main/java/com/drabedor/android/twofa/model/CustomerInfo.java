/*
 * Serializable holder for a customer's first and last name, email, phone and an ExtraInfo, with
 * plain getters and setters. DrabedorConfig.setCustomerInfo copies these fields into a new
 * instance, and DrabedorSdk.validateConfig checks them.
 */
package com.drabedor.android.twofa.model;

import java.io.Serializable;

public class CustomerInfo implements Serializable {
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    /**
     * DrabedorConfig copies this by reference, and validateConfig does not check it.
     */
    public ExtraInfo extraInfo;

    public CustomerInfo() {

    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
