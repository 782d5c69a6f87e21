package com.payu.base.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide flags and lists that the gateway's checkout details and offers set for the SDK.
 */
public final class InternalConfig {
    public static boolean adsEnabled;
    public static boolean quickPayEnabled;
    public static boolean enableInternal3DSS;
    public static boolean internationalOn3DSS;
    public static boolean enable3dsSDK;
    public static String logo;
    public static List<String> threeDSSupportedBankList;
    public static List<String> oneClickPayBankCodes;
    public static String walletIdentifier;
    public static ArrayList<OfferInfo> payuOfferArrayList;
    /** The offer the user chose, which offer validation asks about. */
    public static OfferInfo offerInfo;

    private InternalConfig() {
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static String getWalletIdentifier() {
        return walletIdentifier;
    }

    public static void setPayuOfferArrayList(List<OfferInfo> offers) {
        payuOfferArrayList = new ArrayList<>(offers);
    }
}
