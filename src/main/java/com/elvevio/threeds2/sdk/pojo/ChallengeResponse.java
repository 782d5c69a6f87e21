/*
 * Holds a challenge response from the ACS: status, UI type, display texts, out-of-band labels,
 * images, select options and extensions. It has no setters, so values arrive only through
 * deserialization. Four text getters return fixed English defaults when acsUiType is "01" and the
 * stored text is null or empty; all other getters return the raw field. toString prints the raw
 * fields, not those defaults.
 */
package com.elvevio.threeds2.sdk.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChallengeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transStatus;
    private String acsHtml;
    /**
     * acsHtmlRefresh and transStatusReason have getters but are left out of toString.
     */
    private String acsHtmlRefresh;
    /**
     * The four defaulting getters compare this field with equals before they look at any text.
     */
    private String acsUiType;
    private String messageVersion;
    private String messageType;
    private String threeDSServerTransID;
    private String acsTransID;
    private String sdkTransID;
    private String acsCounterAtoS;
    private String challengeAddInfo;
    private String challengeDataEntry;
    private String submitAuthenticationLabel;
    private String challengeCompletionInd;
    private String challengeInfoHeader;
    private String challengeInfoLabel;
    private String challengeInfoText;

    /**
     * CardImage has no fields, so both images carry no data and print as class@hash.
     */
    private CardImage issuerImage;
    private String oobAppLabel;
    private String oobAppURL;
    private String oobContinueLabel;
    private String resendInformationLabel;
    private String transStatusReason;
    private String expandInfoLabel1;
    private String expandInfoText1;
    private String whyInfoLabel1;
    private String whyInfoText1;
    private String challengeInfoTextIndicator;
    /**
     * Each entry is a map from strings to strings; the getter returns the stored list itself.
     */
    private List<Map<String, String>> challengeSelectInfo;
    private CardImage psImage;
    private List<FormField> messageExtension;

    public String getSubmitAuthenticationLabel() {
        // Example: acsUiType "01" with a null or "" label returns "Submit", while acsUiType "02"
        // returns the stored value, even when it is null. The field itself is never changed.
        if(acsUiType.equals("01")){
            if(submitAuthenticationLabel == null || submitAuthenticationLabel.isEmpty()){
                return "Submit";
            }
        }
        return submitAuthenticationLabel;
    }

    public String getThreeDsServerTransId() {
        return threeDSServerTransID;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public String getTransStatusReason() {
        return transStatusReason;
    }

    public String getWhyInfoLabel1() {
        return whyInfoLabel1;
    }

    public String getWhyInfoText1() {
        return whyInfoText1;
    }

    public String getAcsCounterAtoS() {
        return acsCounterAtoS;
    }

    public String getAcsHtml() {
        return acsHtml;
    }

    public String getAcsHtmlRefresh() {
        return acsHtmlRefresh;
    }

    public String getAcsTransId() {
        return acsTransID;
    }

    public String getAcsUiType() {
        return acsUiType;
    }

    public String getChallengeAddInfo() {
        return challengeAddInfo;
    }

    public String getChallengeCompletionInd() {
        return this.challengeCompletionInd;
    }

    public String getChallengeInfoHeader() {
        // Same rule as getSubmitAuthenticationLabel, with "Purchase Authentication" as the
        // default.
        if(acsUiType.equals("01")){
            if(challengeInfoHeader == null || challengeInfoHeader.isEmpty()){
                return "Purchase Authentication";
            }
        }

        return challengeInfoHeader;
    }

    public String getChallengeInfoLabel() {
        // Same rule, with a fixed OTP entry prompt as the default.
        if(acsUiType.equals("01")){
            if(challengeInfoLabel == null || challengeInfoLabel.isEmpty()){
                return "Enter your OTP code below:";
            }
        }
        return challengeInfoLabel;
    }

    public String getChallengeInfoText() {
        // Same rule, with a fixed OTP-sent message as the default.
        if(acsUiType.equals("01")){
            if(challengeInfoText == null || challengeInfoText.isEmpty()){
                return "We have sent you a text message with an OTP to your registered mobile number and email ID";
            }
        }
        return challengeInfoText;
    }

    public String getChallengeInfoTextIndicator() {
        return challengeInfoTextIndicator;
    }

    public List<Map<String, String>> getChallengeSelectInfo() {
        return challengeSelectInfo;
    }

    public String getExpandInfoLabel1() {
        return expandInfoLabel1;
    }

    public String getExpandInfoText1() {
        return this.expandInfoText1;
    }

    public CardImage getIssuerImage() {
        return this.issuerImage;
    }


    public List<FormField> getMessageExtension() {
        return this.messageExtension;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getOobAppLabel() {
        return this.oobAppLabel;
    }

    /**
     * Returns the field oobAppURL; only the getter name uses Url.
     */
    public String getOobAppUrl() {
        return this.oobAppURL;
    }

    public String getOobContinueLabel() {
        return this.oobContinueLabel;
    }

    public CardImage getPsImage() {
        return this.psImage;
    }

    public String getResendInformationLabel() {
        return this.resendInformationLabel;
    }

    public String getSdkTransId() {
        return this.sdkTransID;
    }


    @Override
    public String toString() {
        // Prints the raw fields, so a null header under UI type "01" shows "null" here while
        // getChallengeInfoHeader returns the default.
        return "CRes{" +
                "threeDSServerTransID=" + threeDSServerTransID +
                ", acsTransID=" + acsTransID +
                ", acsHTML=" + acsHtml +
                ", acsUiType=" + acsUiType +
                ", challengeAddInfo=" + challengeAddInfo +
                ", challengeDataEntry=" + challengeDataEntry +
                ", challengeCompletionInd=" + challengeCompletionInd +
                ", challengeInfoHeader=" + challengeInfoHeader +
                ", challengeInfoLabel=" + challengeInfoLabel +
                ", challengeInfoText=" + challengeInfoText +
                ", challengeInfoTextIndicator=" + challengeInfoTextIndicator +
                ", challengeSelectInfo=" + challengeSelectInfo +
                ", expandInfoLabel1=" + expandInfoLabel1 +
                ", expandInfoText1=" + expandInfoText1 +
                ", issuerImage=" + issuerImage +
                ", messageExtension=" + messageExtension +
                ", messageType=" + messageType +
                ", messageVersion=" + messageVersion +
                ", oobAppURL=" + oobAppURL +
                ", oobAppLabel=" + oobAppLabel +
                ", oobContinueLabel=" + oobContinueLabel +
                ", psImage=" + psImage +
                ", resendInformationLabel=" + resendInformationLabel +
                ", sdkTransID=" + sdkTransID +
                ", submitAuthenticationLabel=" + submitAuthenticationLabel +
                ", transStatus=" + transStatus +
                ", whyInfoLabel1=" + whyInfoLabel1 +
                ", whyInfoText1=" + whyInfoText1 +
                ", acsCounterAtoS=" + acsCounterAtoS +
                '}';
    }

    public String getChallengeDataEntry() {
        return challengeDataEntry;
    }
}
