/*
 * Groups what the 3DS SDK reports for one card payment into the object that PaymentParams holds as
 * sdkInfo: five strings, the nested ephemeral key and the nested render options. All are plain
 * fields set one by one, with no checks, defaults or conversions, so any left unset stays null.
 */
package com.payu.paymentparamhelper.threeDS2Params;

/**
 * The 3DS SDK's data that a card payment carries: encrypted device data, SDK app id, reference
 * number and transaction id, the longest challenge time, the ephemeral key and the render options.
 */
public class SdkInfo {
    private String sdkEncData;
    private String sdkAppId;
    private String sdkReferenceNumber;
    private String sdkTransId;
    /**
     * A string, not a number, so whatever text is set is kept as is; no unit or range is checked
     * here.
     */
    private String sdkMaxTimeout;
    /**
     * The nested objects are held by reference, so a change made to them after setting shows
     * through this SdkInfo.
     */
    private SdkEphemPubKey sdkEphemPubKey;
    private DeviceRenderOptions deviceRenderOptions;

    public String getSdkEncData() {
        return sdkEncData;
    }

    public void setSdkEncData(String sdkEncData) {
        this.sdkEncData = sdkEncData;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public void setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public String getSdkReferenceNumber() {
        return sdkReferenceNumber;
    }

    public void setSdkReferenceNumber(String sdkReferenceNumber) {
        this.sdkReferenceNumber = sdkReferenceNumber;
    }

    public String getSdkTransId() {
        return sdkTransId;
    }

    public void setSdkTransId(String sdkTransId) {
        this.sdkTransId = sdkTransId;
    }

    public String getSdkMaxTimeout() {
        return sdkMaxTimeout;
    }

    public void setSdkMaxTimeout(String sdkMaxTimeout) {
        this.sdkMaxTimeout = sdkMaxTimeout;
    }

    public SdkEphemPubKey getSdkEphemPubKey() {
        return sdkEphemPubKey;
    }

    public void setSdkEphemPubKey(SdkEphemPubKey sdkEphemPubKey) {
        this.sdkEphemPubKey = sdkEphemPubKey;
    }

    public DeviceRenderOptions getDeviceRenderOptions() {
        return deviceRenderOptions;
    }

    public void setDeviceRenderOptions(DeviceRenderOptions deviceRenderOptions) {
        this.deviceRenderOptions = deviceRenderOptions;
    }
}
