/*
 * Holds a challenge request that callers fill through setters: transaction IDs, message metadata,
 * the user's entry and a few control flags. Getters exist only for the transaction IDs, the
 * message version, the counter and the cancel value. toString prints the fields as "CReq{...}" and
 * adds oobContinue only when it is TRUE.
 */
package com.elvevio.threeds2.sdk.pojo;

import java.io.Serializable;
import java.util.List;

public class ChallengeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field names end in an uppercase ID while the accessors use Id; for example, setAcsTransId
     * writes acsTransID.
     */
    private String threeDSServerTransID;
    private String acsTransID;
    private String messageVersion;
    private String messageType;
    /**
     * Kept as a String; nothing in this class parses or increments it.
     */
    private String sdkCounterStoA;
    private String sdkTransID;
    /**
     * A String here, unlike the DeviceRenderOptions object in AuthenticationRequest.
     */
    private String deviceRenderOptions;
    private String resendChallenge;
    /**
     * sdkEncData, deviceRenderOptions and challengeNoEntry have setters but are never printed by
     * toString.
     */
    private String sdkEncData;
    private String challengeDataEntry;
    private String challengeHtmlDataEntry;
    /**
     * messageExtension, notificationUrl and challengeWindowSize have no setter, so within this
     * class they stay null and print as "null".
     */
    private List<FormField> messageExtension;
    private String notificationUrl;
    private String challengeWindowSize;
    private String challengeCancel;
    private String challengeNoEntry;
    /**
     * Has three states, null, FALSE or TRUE; only TRUE changes the toString output.
     */
    private Boolean oobContinue = null;

    public String getAcsTransId() {
        return acsTransID;
    }

    public String getChallengeCancel() {
        return challengeCancel;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getSdkCounterStoA() {
        return sdkCounterStoA;
    }

    public String getSdkTransId() {
        return sdkTransID;
    }

    public String getThreeDsServerTransId() {
        return threeDSServerTransID;
    }

    public void setAcsTransId(String acsTransID) {
        this.acsTransID = acsTransID;
    }

    public void setChallengeCancel(String challengeCancel) {
        this.challengeCancel = challengeCancel;
    }

    public void setChallengeDataEntry(String challengeDataEntry) {
        this.challengeDataEntry = challengeDataEntry;
    }

    public void setChallengeHtmlDataEntry(String challengeHtmlDataEntry) {
        this.challengeHtmlDataEntry = challengeHtmlDataEntry;
    }

    public void setChallengeNoEntry(String challengeNoEntry) {
        this.challengeNoEntry = challengeNoEntry;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setOobContinue(Boolean oobContinue) {
        this.oobContinue = oobContinue;
    }

    public void setResendChallenge(String resendChallenge) {
        this.resendChallenge = resendChallenge;
    }

    public void setSdkCounterStoA(String sdkCounterStoA) {
        this.sdkCounterStoA = sdkCounterStoA;
    }

    public void setSdkTransId(String sdkTransID) {
        this.sdkTransID = sdkTransID;
    }

    public void setDeviceRenderOptions(String deviceRenderOptions) {
        this.deviceRenderOptions = deviceRenderOptions;
    }

    public void setThreeDsServerTransId(String threeDSServerTransID) {
        this.threeDSServerTransID = threeDSServerTransID;
    }

    public void setSdkEncData(String sdkEncData) {
        this.sdkEncData = sdkEncData;
    }

    @Override
    public String toString() {
        // Boolean.TRUE.equals accepts null without unboxing, so null and FALSE both take the
        // second branch. Example: after setOobContinue(true) the output includes
        // "oobContinue=true" before resendChallenge; after setOobContinue(null) that entry is
        // absent.
        if(Boolean.TRUE.equals(oobContinue)) {
            return "CReq{"
                    + "threeDSServerTransID="
                    + threeDSServerTransID
                    + ", acsTransID="
                    + acsTransID
                    + ", challengeCancel="
                    + challengeCancel
                    + ", challengeDataEntry="
                    + challengeDataEntry
                    + ", challengeHTMLDataEntry="
                    + challengeHtmlDataEntry
                    + ", challengeWindowSize="
                    + challengeWindowSize
                    + ", messageExtension="
                    + messageExtension
                    + ", messageType="
                    + messageType
                    + ", messageVersion="
                    + messageVersion
                    + ", notificationURL="
                    + notificationUrl
                    + ", oobContinue="
                    + oobContinue
                    + ", resendChallenge="
                    + resendChallenge
                    + ", sdkTransID="
                    + sdkTransID
                    + ", sdkCounterStoA="
                    + sdkCounterStoA
                    + '}';
        }else{
            return "CReq{"
                    + "threeDSServerTransID="
                    + threeDSServerTransID
                    + ", acsTransID="
                    + acsTransID
                    + ", challengeCancel="
                    + challengeCancel
                    + ", challengeDataEntry="
                    + challengeDataEntry
                    + ", challengeHTMLDataEntry="
                    + challengeHtmlDataEntry
                    + ", challengeWindowSize="
                    + challengeWindowSize
                    + ", messageExtension="
                    + messageExtension
                    + ", messageType="
                    + messageType
                    + ", messageVersion="
                    + messageVersion
                    + ", notificationURL="
                    + notificationUrl
                    + ", resendChallenge="
                    + resendChallenge
                    + ", sdkTransID="
                    + sdkTransID
                    + ", sdkCounterStoA="
                    + sdkCounterStoA
                    + '}';
        }
    }

}
