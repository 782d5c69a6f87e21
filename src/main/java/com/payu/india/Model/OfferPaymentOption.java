package com.payu.india.Model;

/**
 * A payment option an offer applies to: its title, payment code and category (such as "emi").
 */
public class OfferPaymentOption {

    private final String title;
    private final String paymentCode;
    private final String category;

    public OfferPaymentOption(String title, String paymentCode, String category) {
        this.title = title;
        this.paymentCode = paymentCode;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getCategory() {
        return category;
    }
}
