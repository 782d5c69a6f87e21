/*
 * Turns a saved VPA of the global vault into a UPI option and puts it into the options store.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.UPIOption;
import com.payu.checkoutpro.utils.ConfigUtils;
import com.payu.india.Model.QuickPay.SavedPaymentOption;

import java.util.ArrayList;

public final class UpiOptionConverter {

    public static ArrayList<PaymentOption> convert(SavedPaymentOption savedOption) {
        UPIOption option = new UPIOption();
        option.setBankName(savedOption.getPgTitle());
        option.setVpa(savedOption.getPgDetails());
        option.setOtherParams(ConfigUtils.INSTANCE.buildOtherParams("upi", savedOption.getIbiboCode()));
        option.setBankDown(!savedOption.isPgUp());
        PaymentOptionUpdater.INSTANCE.update(option, PaymentType.UPI);
        ArrayList<PaymentOption> options = new ArrayList<>();
        options.add(option);
        return options;
    }
}
