package com.elvevio.threeds2.sdk.cfg;

/**
 * What the 3DS server's ARes gives the app for a challenge: the server and ACS transaction ids,
 * the requestor app URL, the ACS UI type and the ACS signed content (a JWS).
 */
public class ChallengeParameters {
    private String threeDsServerTransactionId;
    private String acsTransactionId;
    private String acsSignedContent;
    private String threeDsRequestorAppUrl;
    private String acsUiType;

    public String getThreeDsServerTransactionId() {
        return threeDsServerTransactionId;
    }

    public void setThreeDsServerTransactionId(String threeDsServerTransactionId) {
        this.threeDsServerTransactionId = threeDsServerTransactionId;
    }

    public String getAcsTransactionId() {
        return acsTransactionId;
    }

    public void setAcsTransactionId(String acsTransactionId) {
        this.acsTransactionId = acsTransactionId;
    }

    public String getAcsSignedContent() {
        return acsSignedContent;
    }

    public void setAcsSignedContent(String acsSignedContent) {
        this.acsSignedContent = acsSignedContent;
    }

    public String getThreeDsRequestorAppUrl() {
        return threeDsRequestorAppUrl;
    }

    public void setThreeDsRequestorAppUrl(String threeDsRequestorAppUrl) {
        this.threeDsRequestorAppUrl = threeDsRequestorAppUrl;
    }

    public String getAcsUiType() {
        return acsUiType;
    }

    public void setAcsUiType(String acsUiType) {
        this.acsUiType = acsUiType;
    }
}
