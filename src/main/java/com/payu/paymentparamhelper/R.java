package com.payu.paymentparamhelper;

public final class R {
    private R() {
    }
}
