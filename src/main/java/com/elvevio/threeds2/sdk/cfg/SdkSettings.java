package com.elvevio.threeds2.sdk.cfg;

import com.elvevio.threeds2.sdk.error.InvalidInputException;

import java.io.Serializable;
import java.util.HashMap;

/**
 * SDK initialization Parameters like
 * <ul>
 * <li>App Name</li>
 * <li>App Version</li>
 * <li>Production or Sandboox</li>
 * <li>Debugger logs</li>
 * <li>Certificates</li>
 * <li>..</li>
 * 
 * {@link ConfigParams}
 */

public class SdkSettings implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Never null: it is created here and afterwards only added to.
     */
    private HashMap<String, String> certificates = new HashMap<>();
    /**
     * Package-private and false by default, so a new instance targets sandbox with debug logs off
     * until set.
     */
    boolean production;
    boolean debug;
    /** OTP assist on the challenge screen: read the OTP from the SMS, and submit it as read. */
    boolean autoRead;
    boolean autoSubmit;
    private String appName;
    private String appVersion;

    /**
     * Add a certificate for a directory server
     * 
     * @param certificate
     *            certificate or path to certificate file
     * @param dsId
     *            id of the directory server the certificate belongs to
     * @throws InvalidInputException when a value is empty
     */
    public void addCertificate(String certificate, String dsId)
            throws InvalidInputException {
        if (certificate == null || certificate.isEmpty()) {
            throw new InvalidInputException(
                    "CertificatePath can not be null or empty ");
        }

        if (dsId == null || dsId.isEmpty()) {
            throw new InvalidInputException(
                    "dsServerId can not be null or empty ");
        }

        // Keyed by directory server id; a second call with the same id replaces the earlier
        // certificate.
        certificates.put(dsId, certificate);
    }

    /**
     * 
     * @return SDK configured certificates
     */
    public HashMap<String, String> getCertificates() {
        // Returns the live map, so changes made by the caller alter these settings.
        return certificates;
    }

    /**
     * 
     * @return the app name set by merchant
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 
     * @return the app version set by merchant
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 
     * @return if the build is for production or sandbox
     */
    public boolean isProduction() {
        return production;
    }

    /**
     * 
     * @return if the debug logs of sdk are turned on
     */
    public boolean isDebug() {
        return debug;
    }

    public boolean isAutoRead() {
        return autoRead;
    }

    public boolean isAutoSubmit() {
        return autoSubmit;
    }

    /**
     * Is the build Ultimately from which SDK Runs
     * 
     * @param isProduction
     *            set to false while developing/testing
     */
    public void setProduction(boolean isProduction) {
        this.production = isProduction;
    }

    /**
     * Set to true to enable SDK debug logs
     * 
     * @param enableDebug
     */
    public void setDebug(boolean enableDebug) {
        this.debug = enableDebug;
    }

    /**
     * Sets the app name
     * 
     * @param applicationName
     */
    public void setAppName(String applicationName) {
        this.appName = applicationName;
    }

    /**
     * Sets the app version name
     *
     * @param applicationVersion
     *            value assigned for your application in build.gradle eg:
     *            versionName "0.9.5"
     */
    public void setAppVersion(String applicationVersion) {
        this.appVersion = applicationVersion;
    }
}
