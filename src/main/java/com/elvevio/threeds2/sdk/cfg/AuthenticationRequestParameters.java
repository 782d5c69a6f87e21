package com.elvevio.threeds2.sdk.cfg;

/**
 * What a transaction hands to the 3DS server: its id, the device data encrypted to the directory
 * server, the SDK's ephemeral public key (JWK JSON), the SDK app id and reference number, and the
 * message version.
 */
public class AuthenticationRequestParameters {
    private final String sdkTransId;
    private final String sdkEncData;
    private final String sdkEphemPubKey;
    private final String sdkAppId;
    private final String sdkReferenceNumber;
    private final String messageVersion;

    public AuthenticationRequestParameters(String sdkTransId, String sdkEncData, String sdkEphemPubKey,
            String sdkAppId, String sdkReferenceNumber, String messageVersion) {
        this.sdkTransId = sdkTransId;
        this.sdkEncData = sdkEncData;
        this.sdkEphemPubKey = sdkEphemPubKey;
        this.sdkAppId = sdkAppId;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.messageVersion = messageVersion;
    }

    public String getSdkTransId() {
        return sdkTransId;
    }

    public String getSdkEncData() {
        return sdkEncData;
    }

    public String getSdkEphemPubKey() {
        return sdkEphemPubKey;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkReferenceNumber() {
        return sdkReferenceNumber;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    /** The component that raises an error built from these parameters: the SDK's transaction. */
    public String getSource() {
        return sdkTransId;
    }
}
