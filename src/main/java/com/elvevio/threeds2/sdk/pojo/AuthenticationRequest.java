/*
 * Carries the fields of an authentication request: 3DS server, SDK, directory server, requestor,
 * merchant, cardholder, address and purchase data. Only the SDK identity and key fields have
 * getters, and only a few fields have setters; every other field is read here only by toString.
 * toString builds a "PArq{...}" dump of every field except messageExtension. Its labels follow
 * message keys rather than Java field names.
 */
package com.elvevio.threeds2.sdk.pojo;

import java.io.Serializable;
import java.util.List;

public class AuthenticationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String threeDSServerTransId;
    private String threeDSServerUrl;
    private String threeDSServerRefNumber;

    /**
     * These five SDK fields are the only ones with both a getter and a setter.
     */
    private String sdkTransId;
    private String sdkAppId;
    private String sdkReferenceNumber;
    private String sdkEncData;
    /**
     * Typed as JsonWebKey, not a string, so toString prints it through that class's toString.
     */
    private JsonWebKey sdkEphemPubKey;

    /**
     * messageCategory, messageType and messageVersion have setters but no getters;
     * previousMessageVersion has no accessor and appears only in toString, under the label
     * p_messageVersion.
     */
    private String messageCategory;
    private String messageType;
    private String messageVersion;
    private String previousMessageVersion;

    /**
     * The directory server and requestor fields have no accessor in this class.
     */
    private String dsTransId;
    private String dsUrl;
    private String threeDSRequestorId;
    private String threeDSRequestorName;
    private String threeDSRequestorUrl;

    /**
     * The card and acquirer fields, including acctNumber and cardExpiryDate, have no accessor, and
     * toString prints them unmasked.
     */
    private String addrMatch;
    private String acquirerBin;
    private String acquirerMerchantId;
    private String cardExpiryDate;
    private String acctNumber;

    /**
     * HomePhone, MobilePhone and WorkPhone declare no fields and no toString, so they print as
     * class@hash.
     */
    private HomePhone homePhone;
    private MobilePhone mobilePhone;
    private String cardholderName;
    private String shipAddrCity;
    private String shipAddrCountry;
    private String shipAddrLine1;
    private String shipAddrLine2;
    private String shipAddrLine3;
    private String shipAddrPostCode;
    private String shipAddrState;
    private WorkPhone workPhone;

    /**
     * deviceChannel, deviceRenderOptions, purchaseDate and transType have setters; the rest of
     * this group is only printed.
     */
    private String deviceChannel;
    private String deviceInfo;
    private DeviceRenderOptions deviceRenderOptions;
    /**
     * dsReferenceNumber and dsRefNumber are separate fields, and toString prints both.
     */
    private String dsReferenceNumber;
    private String dsRefNumber;
    private String mcc;
    private String merchantCountryCode;
    private String merchantName;
    private String purchaseAmount;
    private String purchaseCurrency;
    private String purchaseExponent;
    private String purchaseDate;
    private String transType;

    private String threeDSRequestor3RiInd;
    private String billAddrCity;
    private String billAddrCountry;
    private String billAddrLine1;
    private String billAddrLine2;
    private String billAddrLine3;
    private String billAddrPostCode;
    private String billAddrState;
    private String email;
    /**
     * Starts as null, has no accessor, and is the only field that toString leaves out.
     */
    private List<?> messageExtension = null;

    public String getSdkAppId() {
        return this.sdkAppId;
    }

    public String getSdkEncData() {
        return this.sdkEncData;
    }

    public JsonWebKey getSdkEphemPubKey() {
        return this.sdkEphemPubKey;
    }

    public String getSdkReferenceNumber() {
        return this.sdkReferenceNumber;
    }

    public String getSdkTransId() {
        return this.sdkTransId;
    }

    public void setDeviceChannel(String deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceRenderOptions(DeviceRenderOptions deviceRenderOptions) {
        this.deviceRenderOptions = deviceRenderOptions;
    }

    public void setMessageCategory(String messageCategory) {
        this.messageCategory = messageCategory;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public void setSdkEncData(String sdkEncData) {
        this.sdkEncData = sdkEncData;
    }

    public void setSdkEphemPubKey(JsonWebKey sdkEphemPubKey) {
        this.sdkEphemPubKey = sdkEphemPubKey;
    }

    public void setSdkReferenceNumber(String sdkReferenceNumber) {
        this.sdkReferenceNumber = sdkReferenceNumber;
    }

    public void setSdkTransId(String sdkTransId) {
        this.sdkTransId = sdkTransId;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    @Override
    public String toString() {
        // Labels such as threeDSRequestorID and sdkAppID follow the message keys rather than the
        // field names. The print order also differs from the declarations: acctNumber comes
        // between the ship address lines and dsRefNumber comes last.
        return "PArq{"
                + "messageVersion="
                + messageVersion
                + ", "
                + "p_messageVersion="
                + previousMessageVersion
                + ", "
                + "threeDSRequestorID="
                + threeDSRequestorId
                + ", "
                + "threeDSRequestor3RIInd="
                + threeDSRequestor3RiInd
                + ", "
                + "threeDSRequestorName="
                + threeDSRequestorName
                + ", "
                + "threeDSRequestorURL="
                + threeDSRequestorUrl
                + ", "
                + "threeDSServerRefNumber="
                + threeDSServerRefNumber
                + ", "
                + "threeDSServerTransID="
                + threeDSServerTransId
                + ", "
                + "threeDSServerURL="
                + threeDSServerUrl
                + ", "
                + "acquirerBIN="
                + acquirerBin
                + ", "
                + "acquirerMerchantID="
                + acquirerMerchantId
                + ", "
                + "addrMatch="
                + addrMatch
                + ", "
                + "cardExpiryDate="
                + cardExpiryDate
                + ", "
                + "billAddrCity="
                + billAddrCity
                + ", "
                + "billAddrCountry="
                + billAddrCountry
                + ", "
                + "billAddrLine1="
                + billAddrLine1
                + ", "
                + "billAddrLine2="
                + billAddrLine2
                + ", "
                + "billAddrLine3="
                + billAddrLine3
                + ", "
                + "billAddrPostCode="
                + billAddrPostCode
                + ", "
                + "billAddrState="
                + billAddrState
                + ", "
                + "email="
                + email
                + ", "
                + "homePhone="
                + homePhone
                + ", "
                + "mobilePhone="
                + mobilePhone
                + ", "
                + "cardholderName="
                + cardholderName
                + ", "
                + "shipAddrCity="
                + shipAddrCity
                + ", "
                + "shipAddrCountry="
                + shipAddrCountry
                + ", "
                + "shipAddrLine1="
                + shipAddrLine1
                + ", "
                + "shipAddrLine2="
                + shipAddrLine2
                + ", "
                + "shipAddrLine3="
                + shipAddrLine3
                + ", "
                + "acctNumber="
                + acctNumber
                + ", "
                + "shipAddrPostCode="
                + shipAddrPostCode
                + ", "
                + "shipAddrState="
                + shipAddrState
                + ", "
                + "workPhone="
                + workPhone
                + ", "
                + "deviceChannel="
                + deviceChannel
                + ", "
                + "deviceInfo="
                + deviceInfo
                + ", "
                + "deviceRenderOptions="
                + deviceRenderOptions
                + ", "
                + "dsReferenceNumber="
                + dsReferenceNumber
                + ", "
                + "dsTransID="
                + dsTransId
                + ", "
                + "dsURL="
                + dsUrl
                + ", "
                + "mcc="
                + mcc
                + ", "
                + "merchantCountryCode="
                + merchantCountryCode
                + ", "
                + "merchantName="
                + merchantName
                + ", "
                + "messageCategory="
                + messageCategory
                + ", "
                + "messageType="
                + messageType
                + ", "
                + "purchaseAmount="
                + purchaseAmount
                + ", "
                + "purchaseCurrency="
                + purchaseCurrency
                + ", "
                + "purchaseExponent="
                + purchaseExponent
                + ", "
                + "purchaseDate="
                + purchaseDate
                + ", "
                + "sdkAppID="
                + sdkAppId
                + ", "
                + "sdkEncData="
                + sdkEncData
                + ", "
                + "sdkEphemPubKey="
                + sdkEphemPubKey
                + ", "
                + "sdkReferenceNumber="
                + sdkReferenceNumber
                + ", "
                + "sdkTransID="
                + sdkTransId
                + ", "
                + "transType="
                + transType
                + ", "
                + "dsRefNumber="
                + dsRefNumber
                + '}';
    }
}
