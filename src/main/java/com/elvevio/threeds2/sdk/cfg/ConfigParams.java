package com.elvevio.threeds2.sdk.cfg;

import java.io.Serializable;

/**
 * SDK Configuration Parameters of a transaction
 * 
 * {@link SdkSettings}
 */
public class ConfigParams implements Serializable {

	/**
	 * A fixed id keeps serialized instances compatible when fields are added later.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields start null, and each getter returns null until its matching setter has been
	 * called.
	 */
	private String appId;
	private String acsUrl;
	private String deviceId;
	private String sdkAppId;
	private String sdkTransId;
	private String merchantId;

	/**
	 * 
	 * @return Returns appId of the DS
	 * 
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 
	 * @return Returns the ACS url
	 * 
	 */
	public String getAcsUrl() {
		return acsUrl;
	}

	/**
	 * 
	 * @return Returns sdkTransId of the DS
	 * 
	 */
	public String getSdkTransId() {
		return sdkTransId;
	}

	/**
	 * 
	 * @return Returns merchantId of the DS
	 * 
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * 
	 * @return Returns sdkAppId of the DS
	 * 
	 */
	public String getSdkAppId() {
		return sdkAppId;
	}

	/**
	 * 
	 * @param appId
	 *            Sets the appId of the DS
	 * 
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 
	 * @param deviceId
	 *            Sets the deviceId of the DS
	 * 
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 *
	 * @param sdkTransId
	 *            Sets the sdkTransId of the DS
	 *
	 */
	public void setSdkTransId(String sdkTransId) {
		this.sdkTransId = sdkTransId;
	}

	/**
	 *
	 * @param merchantId
	 *            Sets the merchantId of the DS
	 *
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

}
