/*
 * Keeps the merchant data read from the checkout details as plain fields with getters and setters,
 * and nests MerchantConfig for the boolean switches and the 3DS bank list. No setter checks or
 * copies its argument: each stores the value or reference it is given, and each getter returns the
 * stored value as is.
 */
package com.payu.india.Model;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the checkout details say of the merchant: its logo, its SDK config, the banks of one-click
 * pay, its details and its closed-loop wallet.
 */
public class MerchantInfo {

    private String logo;
    /**
     * Null until setConfig is called, so code reading a switch through getConfig must handle a
     * missing config.
     */
    private MerchantConfig config;
    /**
     * The list and the JSONObject are the same objects the setters received, so later changes the
     * caller makes to them show through the getters.
     */
    private ArrayList<String> oneClickPayBankCodes;
    private JSONObject detail;
    private String walletIdentifier;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public MerchantConfig getConfig() {
        return config;
    }

    public void setConfig(MerchantConfig config) {
        this.config = config;
    }

    public ArrayList<String> getOneClickPayBankCodes() {
        return oneClickPayBankCodes;
    }

    public void setOneClickPayBankCodes(ArrayList<String> oneClickPayBankCodes) {
        this.oneClickPayBankCodes = oneClickPayBankCodes;
    }

    public JSONObject getDetail() {
        return detail;
    }

    public void setDetail(JSONObject detail) {
        this.detail = detail;
    }

    public String getWalletIdentifier() {
        return walletIdentifier;
    }

    public void setWalletIdentifier(String walletIdentifier) {
        this.walletIdentifier = walletIdentifier;
    }

    /**
     * The merchant's SDK switches.
     */
    public static class MerchantConfig {
        /**
         * Null until set; the getter returns the stored list itself, so changes made through it
         * change this config.
         */
        private ArrayList<String> threeDSSupportedBankList;
        /**
         * Each switch defaults to false, so a config whose switches were never set reads as all
         * off.
         */
        private boolean adsEnabled;
        private boolean enable3dsSDK;
        private boolean enableInternal3DSS;
        private boolean internationalOn3DSS;
        private boolean quickPayEnabled;

        public ArrayList<String> getThreeDSSupportedBankList() {
            return threeDSSupportedBankList;
        }

        public void setThreeDSSupportedBankList(ArrayList<String> threeDSSupportedBankList) {
            this.threeDSSupportedBankList = threeDSSupportedBankList;
        }

        public boolean isAdsEnabled() {
            return adsEnabled;
        }

        public void setAdsEnabled(boolean adsEnabled) {
            this.adsEnabled = adsEnabled;
        }

        public boolean isEnable3dsSDK() {
            return enable3dsSDK;
        }

        public void setEnable3dsSDK(boolean enable3dsSDK) {
            this.enable3dsSDK = enable3dsSDK;
        }

        public boolean isEnableInternal3DSS() {
            return enableInternal3DSS;
        }

        public void setEnableInternal3DSS(boolean enableInternal3DSS) {
            this.enableInternal3DSS = enableInternal3DSS;
        }

        public boolean isInternationalOn3DSS() {
            return internationalOn3DSS;
        }

        public void setInternationalOn3DSS(boolean internationalOn3DSS) {
            this.internationalOn3DSS = internationalOn3DSS;
        }

        public boolean isQuickPayEnabled() {
            return quickPayEnabled;
        }

        public void setQuickPayEnabled(boolean quickPayEnabled) {
            this.quickPayEnabled = quickPayEnabled;
        }
    }
}
