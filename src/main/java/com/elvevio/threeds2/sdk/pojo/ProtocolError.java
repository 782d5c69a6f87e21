/*
 * Describes a protocol error message: transaction IDs, error code, component, description, detail
 * and source. Callers fill it through setters. Most fields start as empty strings, so unset values
 * print blank rather than as null; errorSource and acsCounterAtoS start as null. messageType holds
 * the literal "Erro" until setMessageType replaces it.
 */
package com.elvevio.threeds2.sdk.pojo;

import java.io.Serializable;

public class ProtocolError implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly, without the accessors.
     */
    String threeDSServerTransID = "";
    String acsTransID = "";
    String dsTransID = "";
    String errorCode = "";
    String errorComponent = "";
    String errorDescription = "";
    String errorDetail = "";
    String errorMessageType = "";
    /**
     * Has no initializer, so getErrorSource returns null until setErrorSource runs.
     */
    String errorSource;
    String messageType = "Erro";
    String messageVersion = "";
    String sdkTransID = "";
    /**
     * Has a setter only, toString does not print it, and it stays null until setAcsCounterAtoS
     * runs.
     */
    String acsCounterAtoS;

    public String getAcsTransId() {
        return acsTransID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorComponent() {
        return errorComponent;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getErrorMessageType() {
        return errorMessageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getThreeDsServerTransId() {
        return threeDSServerTransID;
    }

    public String getErrorSource() {
        return errorSource;
    }

    public void setAcsCounterAtoS(String acsCounterAtoS) {
        this.acsCounterAtoS = acsCounterAtoS;
    }


    public void setAcsTransId(String acsTransID) {
        this.acsTransID = acsTransID;
    }

    /**
     * dsTransID, messageVersion and sdkTransID are set-only. No getter reads them back.
     */
    public void setDsTransId(String dsTransID) {
        this.dsTransID = dsTransID;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorComponent(String errorComponent) {
        this.errorComponent = errorComponent;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setErrorMessageType(String errorMessageType) {
        this.errorMessageType = errorMessageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setErrorSource(String errorSource) {
        this.errorSource = errorSource;
    }

    public void setSdkTransId(String sdkTransID) {
        this.sdkTransID = sdkTransID;
    }

    public void setThreeDsServerTransId(String threeDSServerTransID) {
        this.threeDSServerTransID = threeDSServerTransID;
    }

    @Override
    public String toString() {
        return "Error{" +
                "threeDSServerTransID=" + threeDSServerTransID +
                ", acsTransID=" + acsTransID +
                ", dsTransID=" + dsTransID +
                ", errorCode=" + errorCode +
                ", errorComponent=" + errorComponent +
                ", errorDescription=" + errorDescription +
                ", errorDetail=" + errorDetail +
                ", errorMessageType=" + errorMessageType +
                ", messageType=" + messageType +
                ", messageVersion=" + messageVersion +
                ", threeDSServerTransID=" + threeDSServerTransID +
                ", sdkTransID=" + sdkTransID +
                '}';
    }
}
