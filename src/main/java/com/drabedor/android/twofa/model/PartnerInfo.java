package com.drabedor.android.twofa.model;

import java.io.Serializable;

/**
 * The partner merchant the 2FA runs for. validateConfig requires its id and name when it is set.
 */
public class PartnerInfo implements Serializable {
    public String merchantId;
    public String merchantName;
    public String merchantInfo;

    public PartnerInfo(String merchantId, String merchantName, String merchantInfo) {
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.merchantInfo = merchantInfo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantInfo() {
        return merchantInfo;
    }
}
