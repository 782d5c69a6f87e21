/*
 * Holds the merchant's checkout settings as plain fields with getters and setters, and does no
 * checking or conversion of its own. The list fields are stored and returned as the same
 * references the caller passes in, so a list changed after it is set also changes what the
 * checkout reads. The colour fields are kept as strings and are not parsed here. The
 * exit-confirmation flag starts as true, while every other field starts as null until it is set.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * The merchant's checkout config: name, logo, colours, the order of payment modes and whether
 * leaving the checkout screen asks first.
 */
public class BaseConfig {
    /**
     * Boxed so that it can be null when the merchant gives no logo drawable. A null here is
     * separate from merchantLogoUrl, which may be set instead or as well.
     */
    private Integer merchantLogo;
    private ArrayList<CustomNote> customNoteDetails;
    private ArrayList<OrderDetails> cartDetails;
    private String merchantName;
    private String merchantLogoUrl;
    /**
     * Defaults to true, so a config that never calls the setter still asks the payer before
     * leaving the checkout screen.
     */
    private boolean showExitConfirmationOnCheckoutScreen = true;
    /**
     * The modes appear in this list's order, and null means no order was given. Duplicate entries
     * are stored as given, because nothing here removes them.
     */
    private ArrayList<PaymentMode> paymentModesOrder;
    private String primaryColor;
    private String primaryColorDark;
    private String primaryColorAccent;
    private String baseTextColor;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantLogoUrl() {
        return merchantLogoUrl;
    }

    public void setMerchantLogoUrl(String merchantLogoUrl) {
        this.merchantLogoUrl = merchantLogoUrl;
    }

    public boolean getShowExitConfirmationOnCheckoutScreen() {
        return showExitConfirmationOnCheckoutScreen;
    }

    public void setShowExitConfirmationOnCheckoutScreen(boolean showExitConfirmationOnCheckoutScreen) {
        this.showExitConfirmationOnCheckoutScreen = showExitConfirmationOnCheckoutScreen;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through it
     * changes this config.
     */
    public ArrayList<PaymentMode> getPaymentModesOrder() {
        return paymentModesOrder;
    }

    public void setPaymentModesOrder(ArrayList<PaymentMode> paymentModesOrder) {
        this.paymentModesOrder = paymentModesOrder;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryColorDark() {
        return primaryColorDark;
    }

    public void setPrimaryColorDark(String primaryColorDark) {
        this.primaryColorDark = primaryColorDark;
    }

    public String getPrimaryColorAccent() {
        return primaryColorAccent;
    }

    public void setPrimaryColorAccent(String primaryColorAccent) {
        this.primaryColorAccent = primaryColorAccent;
    }

    public String getBaseTextColor() {
        return baseTextColor;
    }

    public void setBaseTextColor(String baseTextColor) {
        this.baseTextColor = baseTextColor;
    }

    public Integer getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(Integer merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public ArrayList<CustomNote> getCustomNoteDetails() {
        return customNoteDetails;
    }

    public void setCustomNoteDetails(ArrayList<CustomNote> customNoteDetails) {
        this.customNoteDetails = customNoteDetails;
    }

    public ArrayList<OrderDetails> getCartDetails() {
        return cartDetails;
    }

    public void setCartDetails(ArrayList<OrderDetails> cartDetails) {
        this.cartDetails = cartDetails;
    }
}
