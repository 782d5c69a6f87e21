/*
 * Puts a payment option built from a saved option into the options store, under its type and bank
 * code, so that the quick-pay tiles find it.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.checkoutpro.utils.PaymentOptionsStore;

public final class PaymentOptionUpdater {
    public static final PaymentOptionUpdater INSTANCE = new PaymentOptionUpdater();

    public final void update(PaymentOption option, PaymentType paymentType) {
        option.setPaymentType(paymentType);
        PaymentOptionsStore.INSTANCE.put(option);
    }
}
