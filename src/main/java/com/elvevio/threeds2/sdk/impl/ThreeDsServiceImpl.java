/*
 * Implements the SDK entry point. start validates the app, stores the activity, settings,
 * certificate and UI configuration, and initializes the helpers; createTransaction then builds a
 * ChallengeSession from that stored state. The integrityOk flag set in start gates
 * createTransaction, and initialized is set only after every start step succeeds. The device data
 * loaded as a RequestParams session receives the descriptions of any collected security warnings.
 * createTransaction depends on start having run, since it reads the context, settings, UI
 * configuration and certificate that start stored.
 */
package com.elvevio.threeds2.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.ThreeDsService;
import com.elvevio.threeds2.sdk.Transaction;
import com.elvevio.threeds2.sdk.cfg.SdkSettings;
import com.elvevio.threeds2.sdk.cfg.SecurityIssue;
import com.elvevio.threeds2.sdk.cfg.UiConfig;
import com.elvevio.threeds2.sdk.error.AlreadyInitializedException;
import com.elvevio.threeds2.sdk.error.InvalidInputException;
import com.elvevio.threeds2.sdk.error.SdkException;
import com.elvevio.threeds2.sdk.error.TransactionException;
import com.elvevio.threeds2.sdk.pojo.RequestParams;
import com.elvevio.threeds2.sdk.ui.UiUtil;
import com.elvevio.threeds2.sdk.util.AnalyticsLogger;
import com.elvevio.threeds2.sdk.util.HttpJsonClient;
import com.elvevio.threeds2.sdk.util.crypto.CryptoUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jose4j.lang.JoseException;
import org.json.JSONException;

/**
 * Handles session and device context
 *
 */
public class ThreeDsServiceImpl implements ThreeDsService, DeviceInfoCollector {

    /**
     * Set by start's integrity check; createTransaction refuses to build sessions while it is
     * false.
     */
    boolean integrityOk;
    private String identifier;
    private SdkSettings settings;
    private Context context;
    private UiConfig uiConfig;
    /**
     * Becomes true only as the last step of a successful start, and is reset on any failure inside
     * start's try block.
     */
    private boolean initialized;
    /**
     * Device request parameters loaded in start; they may receive the security warning
     * descriptions as allowed types.
     */
    private RequestParams session;
    private List<SecurityIssue> warnings;

    private void setSession(RequestParams session) {
        this.session = session;
    }

    private void setWarnings(List<SecurityIssue> warnings) {
        this.warnings = warnings;
    }

    private boolean firstRun = true;



    @Override
    public void start(Activity activity, SdkSettings settings,
                      String certificate, UiConfig uiConfig)throws InvalidInputException,AlreadyInitializedException,SdkException {

        // While firstRun is set, a call after a successful start returns here and leaves the
        // stored state untouched.
        if (initialized && firstRun) {
            return;
        }

        // Each checked exception from the integrity check is logged and swallowed, so integrityOk
        // keeps its earlier value, which is false on a first run, and the check below then rejects
        // the call.
        try {
            integrityOk = CryptoUtil.verifyIntegrity(activity, settings.getAppName());
        } catch (NoSuchAlgorithmException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (com.nimbusds.jose.JOSEException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (ParseException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (JoseException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (CertificateException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (JSONException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (SignatureException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",UiUtil.stackTraceToString(e));
            e.printStackTrace();
        }
        // A failed check stops start before any state is stored, with the license message resource
        // as the InvalidInputException text.
        if (!integrityOk) {
            AnalyticsLogger.logEvent(activity,"error_integrity_check",activity.getResources().getString(R.string.sdk_license_key_invalid));
            throw new InvalidInputException(activity.getResources().getString(R.string.sdk_license_key_invalid));
        }
        // createTransaction later reads these fields; the activity also serves as the Context for
        // the helpers below.
        this.context = activity;

        this.settings = settings;
        this.uiConfig = uiConfig;

        // The certificate is kept under this name and later sent to each new session by
        // onAcsMessage. It is separate from the directory server id given to createTransaction.
        this.identifier = certificate;

        AnalyticsLogger.logEvent(activity,"sdk_initialize",activity.getResources().getString(R.string.kibana_sdk_initialization_started));

        Log.v("3dssdk.ServiceImpl",
                "initialization sdk start");

        if (initialized) {
            AnalyticsLogger.logEvent(activity,"error_sdk_initialize",activity.getResources().getString(R.string.sdk_already_initialized));
            throw new AlreadyInitializedException();
        }

        initWithAppConfigCalled = true;

        if (settings == null) {
            AnalyticsLogger.logEvent(activity,"error_sdk_initialize",activity.getResources().getString(R.string.configParameters_was_null));
            throw new InvalidInputException(activity.getResources().getString(R.string.configParameters_was_null));
        }
        try {
            // SdkHelper.initialize runs on a separate daemon thread. start does not wait for it,
            // so the calls below may run before it finishes, and the thread does not keep the
            // process alive.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    SdkHelper.initialize(context);
                }
            });
            t.setDaemon(true);
            t.start();

            SdkHelper.setConfig(settings);

            UiUtil.startLooperThread(context);

            // Warnings are collected and the session is loaded before the block below, which needs
            // both to attach warning descriptions.
            setWarnings( SecurityChecker.collectSecurityIssues(context));
            setSession(RequestParamsLoader.loadRequestParams(context));

            AnalyticsLogger.logEvent(activity, "device_details_info", activity.getResources().getString(R.string.kibana_device_details_captured));

            /* Add the warnings to the session */
            if (getSession() != null && getWarnings() != null && !getWarnings().isEmpty()) {
                Log.w("3dssdk.ServiceImpl", "We have Warnings: " + getWarnings());

                // Copies each warning's description in order: two warnings with descriptions A and
                // B give the allowed types [A, B].
                List<String> allowedTypes = new ArrayList<>(getWarnings().size());
                for (int i = 0; i < getWarnings().size(); i++) {
                    allowedTypes.add(getWarnings().get(i).getDescription());
                }
                getSession().setAllowedTypes(allowedTypes);
            }

            HttpJsonClient.initialize(context);

            AnalyticsLogger.logEvent(activity,"sdk_initialize",activity.getResources().getString(R.string.kibana_sdk_initialized));

            // Set last, so an exception from any earlier step leaves the service uninitialized,
            // and a later start can try again.
            initialized = true;
        } catch (Exception e) {
            Log.e("3dssdk.ServiceImpl", "Error: " + e, e);
            initialized = false;
            AnalyticsLogger.logEvent(activity,"error_sdk_initialize",UiUtil.stackTraceToString(e));
            throw new SdkException(e.getMessage(), "001", e.getCause());
        }
    }


    /**
     * Returns the RequestParams loaded by start, or null before start has loaded it.
     */
    public RequestParams getSession() {
        return session;
    }


    @Override
    public Transaction createTransaction(String dsId, String sdkVersion)
            throws InvalidInputException, TransactionException, SdkException{


        // A session is built only after start's integrity check has passed.
        if (integrityOk) {
            // A non-empty sdkVersion overwrites the static SdkHelper.sdkVersion; null or empty
            // leaves the earlier value in place.
            if(sdkVersion!=null && !sdkVersion.isEmpty()){
                SdkHelper.sdkVersion = sdkVersion;
            }
            try {
                Log.i("Exampleco ", "set uiCustomization");
                // Each call builds a new session for the directory server and returns it as the
                // Transaction.
                ChallengeSession transaction = new ChallengeSession(context, this, dsId);

                // Needs the settings stored by start; their certificate map is keyed by directory
                // server id, as filled through SdkSettings.addCertificate.
                transaction.loadDsCertificate(settings);

                transaction.setUiConfig(uiConfig);

                // this.identifier is the certificate given to start, not the directory server id.
                transaction.onAcsMessage(this.identifier);

                return transaction;
            } catch (Exception e) {
                Log.e("3dssdk.ServiceImpl", "Error: " + e, e);
                throw new SdkException(e.getMessage(), "002", e.getCause());
            }
        } else {
            // The context stored by start is the activity it received, which makes this cast
            // valid.
            AnalyticsLogger.logEvent((Activity) context,"error_integrity_check",context.getResources().getString(R.string.sdk_license_key_invalid));
            throw new InvalidInputException(context.getResources().getString(R.string.sdk_license_key_invalid));

        }
    }

    @Override
    public List<SecurityIssue> getWarnings() {
        return warnings;
    }

    private boolean initWithAppConfigCalled;

}
