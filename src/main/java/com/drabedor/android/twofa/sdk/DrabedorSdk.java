/*
 * Sets up the 2FA flow on a WebView. initialize is the entry point. Under a lock on the class, it
 * clears stored preferences and refuses a rooted device, then builds an instance whose setup
 * creates a session id and a JavascriptBridge. It then enables JavaScript, validates and stores
 * the config, appends the SDK user agent unless asked not to, and registers the bridge with the
 * page. initializeWithCallback adds a ResultCallback after a successful initialize. initialize,
 * initializeWithCallback and setConfig all lock on DrabedorSdk.class, so their steps do not
 * interleave across threads.
 */
package com.drabedor.android.twofa.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.drabedor.android.twofa.exceptions.ConfigException;
import com.drabedor.android.twofa.exceptions.MissingPermissionsException;
import com.drabedor.android.twofa.exceptions.SdkException;
import com.drabedor.android.twofa.model.DrabedorConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import drabedor2fa.CallbackManager;
import drabedor2fa.JavascriptBridge;
import drabedor2fa.PreferenceStore;
import drabedor2fa.SdkUtils;

public final class DrabedorSdk {
    /**
     * Evaluates to "DrabedorSdk-Drabedor" and is used as the log tag prefix.
     */
    public static final String TAG = DrabedorSdk.class.getSimpleName() + "-Drabedor";

    /**
     * Static, so every instance shares it. setup passes it to SdkUtils.initialize.
     */
    public static String apiKey;
    /**
     * A new random UUID for each instance. It is given to the bridge and used when storing the
     * config.
     */
    public String sessionId;
    /**
     * Weak, so the SDK does not keep the activity alive. setConfig throws SdkException once the
     * activity has been collected.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Stays null until setup builds it. setConfig refuses to run while it is null.
     */
    public JavascriptBridge jsInterface = null;

    /**
     * A null activity fails here with NullPointerException, before anything else is set up.
     */
    public DrabedorSdk(Activity rootActivity, PreferenceStore sharedPref, WebView browser) throws MissingPermissionsException, SdkException {
        Objects.requireNonNull(rootActivity, "rootActivity is null");
        this.activityRef = new WeakReference<>(rootActivity);
        setup(rootActivity, sharedPref, browser);
    }

    /**
     * Either returns true or throws below API level 21 (LOLLIPOP), so callers never see false.
     */
    public static boolean checkMinSdkVersion() throws SdkException {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new SdkException("Minimum SDK Version 21 required");
        }
        return true;
    }

    public static String buildUserAgent() {
        // For example, "Drabedor2FA/<version> (Android 30)".
        return "Drabedor2FA/" + getSdkVersion() + " (Android " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Keeps each required permission that is not granted. Because getRequiredPermissions returns
     * an empty array, this currently returns an empty array.
     */
    public static String[] getMissingPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Returns the SDK version
     * @return String representation of SDK Version
     */
    public static String getSdkVersion() {
        return SdkUtils.getSdkVersion();
    }

    /**
     * Returns whether the application has all the required permissions
     * @param context application's base context
     * @return whether all the required permissions are granted
     */
    public static boolean hasRequiredPermissions(Context context) {
        // With the empty required list this is always true, so setup does not throw for missing
        // permissions.
        return hasPermissions(context, getRequiredPermissions());
    }

    /**
     * Returns a new empty array on each call.
     */
    public static String[] getRequiredPermissions() {
        return new String[0];
    }

    /**
     * Returns whether the application has all the permissions
     * @param context application's base context
     * @param permissions array of permissions expected to be present
     * @return whether all the necessary permissions in array are granted
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Returns false at the first permission that is not granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Initializes the SDK with SDK token and WebView instance.
     * A new SDK instance is returned.
     * @param rootActivity Activity instance
     * @param config DrabedorConfig Object
     * @param browser WebView instance
     * @return the initialized DrabedorSdk instance
     * @throws ConfigException
     * @throws MissingPermissionsException
     * @throws SdkException
     */
    public static DrabedorSdk initialize(Activity rootActivity, DrabedorConfig config, WebView browser) throws ConfigException, MissingPermissionsException, SdkException, IOException {
        // Java monitors are re-entrant, so the nested locks taken by initializeWithCallback and by
        // setConfig below do not block this thread.
        synchronized (DrabedorSdk.class) {
            Log.i(TAG + " Entry point", "In initDrabedor2FASDK");
            try {
                PreferenceStore sharedPref = PreferenceStore.getInstance(rootActivity);
                PreferenceStore.prepare(rootActivity);
                // On a rooted device the stored preferences are cleared and no instance is built.
                if (SdkUtils.isDeviceRooted(rootActivity)) {
                    sharedPref.clear();
                    throw new SdkException("Device is rooted. Cannot initialize Drabedor 2FA SDK");
                }
                // Set before the instance is built, so it is already in place when setup runs
                // SdkUtils.initialize.
                SdkUtils.setPreferenceStore(sharedPref);
                final DrabedorSdk sdk = new DrabedorSdk(rootActivity, sharedPref, browser);
                WebSettings browserSettings = browser.getSettings();
                // JavaScript is switched on before the bridge is registered below.
                browserSettings.setJavaScriptEnabled(true);
                boolean skipUserAgent = false;
                // A null config skips validation, and the user agent is still appended. An invalid
                // config throws ConfigException from here, after JavaScript is enabled but before
                // the user agent changes or the bridge is added.
                if (config != null) {
                    sdk.setConfig(config);
                    skipUserAgent = config.isSkipUserAgent();
                }
                if (!skipUserAgent) {
                    appendUserAgent(browserSettings);
                }
                // Removing any earlier bridge under the same name first means a second initialize
                // on the same WebView replaces the old bridge.
                browser.removeJavascriptInterface("Drabedor2FA_Android");
                browser.addJavascriptInterface(sdk.jsInterface, "Drabedor2FA_Android");
                return sdk;
            } catch (GeneralSecurityException gex) {
                throw new SdkException("Unable to initialize Drabedor 2FA");
            }
        }
    }

    public static DrabedorSdk initializeWithCallback(
            Activity rootActivity,
            DrabedorConfig config,
            WebView browser,
            ResultCallback resultCallback) throws ConfigException, MissingPermissionsException, SdkException, IOException {
        synchronized (DrabedorSdk.class) {
            // If initialize throws, the callback below is never registered.
            DrabedorSdk drabedorSdkInstance = initialize(rootActivity, config, browser);
            CallbackManager.getInstance().setResultCallback(resultCallback);
            return drabedorSdkInstance;
        }
    }

    /**
     * Set up SDK and checks for the required conditions
     * @param rootActivity
     * @param sharedPref
     * @throws MissingPermissionsException
     * @throws SdkException
     */
    private void setup(Activity rootActivity, PreferenceStore sharedPref, WebView webView) throws MissingPermissionsException, SdkException {
        // checkMinSdkVersion returns true or throws, so this block always runs when setup
        // continues.
        if(checkMinSdkVersion()){
            SdkUtils.initialize(rootActivity, this.apiKey);
            this.sessionId = UUID.randomUUID().toString();
            jsInterface = new JavascriptBridge(rootActivity, sharedPref, sessionId, webView);

        }

        // Runs after the bridge exists. With no required permissions it never throws.
        if(!hasRequiredPermissions(rootActivity)) {
            throw new MissingPermissionsException(getMissingPermissions(rootActivity));
        }
    }

    /**
     * Returns the cleaned-up form of the given User Agent
     * @return the cleaned-up User Agent
     */
    public static String cleanUserAgent(String userAgent) {
        return SdkUtils.sanitizeUserAgent(userAgent);
    }

    /**
     * Appends SDK User Agent
     */
    public static void appendUserAgent(WebSettings webViewSettings) {
        // The current user agent is sanitized first, then the SDK agent is added after one space,
        // giving "<cleaned agent> Drabedor2FA/<version> (Android <level>)".
        String userAgent = cleanUserAgent(webViewSettings.getUserAgentString());
        userAgent += " " + buildUserAgent();
        webViewSettings.setUserAgentString(userAgent);
    }

    /**
     * Checks fields in a fixed order and throws the code of the first one that fails. It returns
     * true otherwise and never returns false.
     */
    public static boolean validateConfig(DrabedorConfig config) throws ConfigException {

        if(config == null)
            throw new ConfigException("MK100", "Drabedor 2FA Config details missing");

        if(SdkUtils.isNullOrEmpty(config.getId()))
            throw new ConfigException("MK101", "Drabedor 2FA ID missing");

        if(SdkUtils.isNullOrEmpty(config.getToken()))
            throw new ConfigException("MK102", "Drabedor 2FA token missing");

        if(SdkUtils.isNullOrEmpty(config.getMerchantCustomerId()))
            throw  new ConfigException("MK103", "Merchant Customer ID missing");

        if(config.getCustomerInfo() == null ) {
            throw  new ConfigException("MK110", "CustomerInfo missing");
        }else {

            if(SdkUtils.isNullOrEmpty(config.getCustomerInfo().getFirstName()))
                throw  new ConfigException("MK104", "Customer first name missing");

            // Only null is rejected, so an empty last name passes, unlike the first name.
            if(config.getCustomerInfo().getLastName() ==  null)
                throw  new ConfigException("MK105", "Customer last name missing");

            if(SdkUtils.isNullOrEmpty(config.getCustomerInfo().getEmail()))
                throw  new ConfigException("MK106", "Customer email missing");

            if(SdkUtils.isNullOrEmpty(config.getCustomerInfo().getPhone()))
                throw  new ConfigException("MK107", "Customer phone number missing");

            // MK107 above has already made sure phone is non-null. The trimmed value must start
            // with "+91" and be exactly 13 characters, so "+91" plus ten characters passes. A
            // space inside the number counts toward the length, so the same number written with a
            // space is 14 characters and fails.
            if(!config.getCustomerInfo().getPhone().trim().startsWith("+91") || config.getCustomerInfo().getPhone().trim().length() != 13)
                throw  new ConfigException("MK108", "Customer phone number not in the right format (+91XXXXXXXXXX)");
        }

        // A config built by the constructor has no order, so this fails unless setOrderInfo was
        // called.
        if(config.getOrderInfo() == null ||  SdkUtils.isNullOrEmpty(config.getOrderInfo().getOrderId()))
            throw  new ConfigException("MK109", "Order ID missing");

        // Partner info is optional. When present, only the merchant id and name are required, and
        // the merchant info is not checked.
        if(config.getPartnerInfo() != null) {

            if (SdkUtils.isNullOrEmpty(config.getPartnerInfo().getMerchantId()))
                throw new ConfigException("MK111", "Partner merchant id missing");

            if (SdkUtils.isNullOrEmpty(config.getPartnerInfo().getMerchantName()))
                throw new ConfigException("MK112", "Partner merchant name missing");

        }

        return true;
    }

    /**
     * Needs a live activity and a built bridge. It validates the config, hands it to the bridge,
     * then stores the bridge's config data together with this session id.
     */
    public void setConfig(DrabedorConfig config) throws ConfigException, SdkException {
        synchronized (DrabedorSdk.class) {
            try {
                final Activity rootActivity = activityRef.get();
                if(rootActivity == null) {
                    throw new SdkException("Activity instance unavailable");
                }

                if(jsInterface == null) {
                    throw new SdkException("Drabedor 2FA SDK is not initialized properly");
                }

                // validateConfig returns true or throws, so this block runs whenever validation
                // passes.
                if (validateConfig(config)) {
                    PreferenceStore sharedPref = PreferenceStore.getInstance(rootActivity);
                    jsInterface.setConfig(config);
                    SdkUtils.storeConfig(rootActivity, sharedPref, jsInterface.getConfigData(), sessionId);
                }
            }
            catch (GeneralSecurityException | IOException e) {
                // Both failure paths call CallbackManager.reset before throwing. The SdkExceptions
                // thrown above for a missing activity or bridge are not caught, so they skip the
                // reset.
                CallbackManager.reset();
                throw new SdkException("Unable to set Drabedor Config Obj");
            }

            catch (ConfigException e) {
                CallbackManager.reset();
                Log.e(TAG + " Entry Point", "Error in initializing the Drabedor 2FA SDK with error code :" + e.getErrorCode() + " and message: " + e.getErrorMessage());
                // The same exception is rethrown after logging, so the caller still gets its code
                // and message.
                throw e;
            }
        }
    }
}
