/*
 * Turns a saved card of the global vault into a saved card option (its title, masked number, the
 * token it is paid with, card type as pg and bank code, and the BIN that its masked number starts
 * with) and puts it into the options store.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.CardBinInfo;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.utils.ConfigUtils;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.QuickPay.SavedPaymentOption;

import java.util.ArrayList;

public final class CardOptionConverter {

    public static ArrayList<PaymentOption> convert(SavedPaymentOption savedOption) {
        SavedCardOption option = new SavedCardOption();
        option.setBankName(savedOption.getPgTitle());
        option.setSubText(savedOption.getPgDetails());
        option.setCardNumber(savedOption.getPgDetails());
        option.setCardToken(savedOption.getUserCredentials());
        CardBinInfo binInfo = new CardBinInfo();
        String digits = savedOption.getPgDetails().replace(" ", "");
        binInfo.setBinNumber(digits.substring(0, Math.min(6, digits.length())));
        binInfo.setCardType(PaymentUtils.INSTANCE.getCardType(savedOption.getPaymentMode()));
        option.setCardBinInfo(binInfo);
        option.setOtherParams(ConfigUtils.INSTANCE.buildOtherParams(savedOption.getPaymentMode(), savedOption.getIbiboCode()));
        option.setBankDown(!savedOption.isPgUp());
        PaymentOptionUpdater.INSTANCE.update(option, PaymentType.CARD);
        ArrayList<PaymentOption> options = new ArrayList<>();
        options.add(option);
        return options;
    }
}
