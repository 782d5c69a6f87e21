/*
 * Holds the merchant's payment request exactly as given, as a plain holder of strings and flags.
 * It does no checking or formatting, and it is neither Parcelable nor Serializable, unlike the
 * option models. The amount is kept as text, so "100.00" stays exactly as written. The
 * standing-instruction block is optional and is null for a one-time payment.
 */
package com.payu.base.models;

/**
 * The merchant's payment params as the checkout holds them.
 */
public class PayUPaymentParams {
    /**
     * Null unless the payment sets up a recurring payment, and nothing here checks it against the
     * amount.
     */
    private PayUSIParams payUSIParams;
    /**
     * Kept as text and never parsed here, so a value that is not a number is stored without any
     * error.
     */
    private String amount;
    private String key;
    private String transactionId;
    private String productInfo;
    private String firstName;
    private String email;
    private String phone;
    /**
     * The success and failure URLs are plain strings with no format check.
     */
    private String surl;
    private String furl;
    private String userCredential;
    /**
     * Defaults to false, so a params object that never calls the setter reads as not production.
     */
    private boolean isProductionEnvironment;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(String userCredential) {
        this.userCredential = userCredential;
    }

    public boolean isProductionEnvironment() {
        return isProductionEnvironment;
    }

    public void setProductionEnvironment(boolean productionEnvironment) {
        isProductionEnvironment = productionEnvironment;
    }

    public PayUSIParams getPayUSIParams() {
        return payUSIParams;
    }

    public void setPayUSIParams(PayUSIParams payUSIParams) {
        this.payUSIParams = payUSIParams;
    }
}
