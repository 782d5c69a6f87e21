package com.payu.india.Model;

import java.util.ArrayList;

/**
 * An EMI group an offer applies to: its title, payment code and the EMI options in it.
 */
public class OfferEmiOption {

    private final String title;
    private final String paymentCode;
    private final ArrayList<OfferPaymentOption> options;

    public OfferEmiOption(String title, String paymentCode, ArrayList<OfferPaymentOption> options) {
        this.title = title;
        this.paymentCode = paymentCode;
        this.options = options;
    }

    public String getTitle() {
        return title;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public ArrayList<OfferPaymentOption> getOptions() {
        return options;
    }
}
