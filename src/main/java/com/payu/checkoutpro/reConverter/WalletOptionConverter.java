/*
 * Builds at most one WalletOption from a saved quick-pay option and returns it in a list that is
 * empty when the option cannot be used. The saved option's key getIbiboCode() must map to a WalletOption in
 * the WALLET entry of PaymentOptionsStore.paymentOptionsMap. A new WalletOption is then filled
 * from the saved option's fields and passed to PaymentOptionUpdater. For the key PPSDKLES the
 * option is kept only if a hard-coded app package is installed with a version code above 94033,
 * and that version is stored on the option.
 */
package com.payu.checkoutpro.reConverter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.WalletOption;
import com.payu.checkoutpro.utils.ConfigUtils;
import com.payu.checkoutpro.utils.PaymentOptionsStore;
import com.payu.india.Model.QuickPay.SavedPaymentOption;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

public final class WalletOptionConverter {
    public static final WalletOptionConverter INSTANCE;

    public final ArrayList<PaymentOption> buildWalletOptions(Context context, SavedPaymentOption storedOption) {
        long pgVersion = -1L;
        WalletOption option = new WalletOption();
        ArrayList paymentOptionsList = new ArrayList();
        HashMap paymentOptionHashMap = PaymentOptionsStore.paymentOptionsMap;
        PaymentType paymentType = PaymentType.WALLET;
        HashMap hashMap = (HashMap)paymentOptionHashMap.get(paymentType);
        // Without a WALLET map in the store, the result is an empty list.
        if (hashMap != null) {

            String optionKey = storedOption.getIbiboCode();
            Object paymentOption = hashMap.get(optionKey);
            WalletOption walletOption;
            // The stored entry is checked only for its type; the list receives the new option
            // built below, not this entry.
            if (paymentOption instanceof WalletOption) {
                walletOption = (WalletOption) paymentOption;
            }
            else {
                walletOption = null;
            }

            if (walletOption != null) {
                option.setBankName(storedOption.getPgTitle());
                option.setOtherParams(ConfigUtils.INSTANCE.buildOtherParams("cashcard", storedOption.getIbiboCode()));
                option.setBankDown(!storedOption.isPgUp());
                option.setPaymentType(paymentType);
                option.setSubText(storedOption.getPgDetails());
                option.setPhoneNumber(storedOption.getUserCredentials());
                // Runs after the fields are set, so the updater receives the filled option.
                PaymentOptionUpdater.INSTANCE.update(option, paymentType);
                PackageInfo packageInfo = null;


                try {
                    // A null context leaves packageInfo null and sets pgVersion to 0. A missing
                    // package goes to the catch and sets -1. Both then fail the version check
                    // below.
                    PackageManager packageManager = context != null ? context.getPackageManager() : null;
                    if (packageManager != null)
                        packageInfo = packageManager.getPackageInfo("com.phonepe.app", 1);

                    if (packageInfo != null) {
                        pgVersion = packageInfo.versionCode;
                    } else pgVersion = 0L;
                } catch (PackageManager.NameNotFoundException e) {
                    String packageName = "com.phonepe.app";
                    String format = "failed to get package info for package name = {%s}, exception message = {%s}";
                    String message = String.format(format, packageName, e.getMessage());
                    Log.e("com.phonepe.app", message);
                    pgVersion = -1L;
                }

                String pgVersionString = null;
                // Example: versionCode 94034 gives "94034", while 94033, 0 or -1 leave
                // pgVersionString null.
                if (packageInfo != null && pgVersion > 94033L) {

                    pgVersionString = String.valueOf(pgVersion);
                }

                // Only the PPSDKLES key, compared ignoring case, depends on the app version; every
                // other matched wallet is always added.
                if (StringsKt.equals(storedOption.getIbiboCode(), "PPSDKLES", true)) {
                    if (pgVersionString != null && pgVersionString.length() != 0) {
                        option.setPgAppVersion(pgVersionString);
                        paymentOptionsList.add(option);
                    }
                } else {
                    paymentOptionsList.add(option);

                }
            }
        }

        return paymentOptionsList;
    }

    static {
        INSTANCE = new WalletOptionConverter();
    }
}
