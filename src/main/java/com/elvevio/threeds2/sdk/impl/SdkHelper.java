/*
 * Holds SDK-wide static state: the configuration, the SDK app ID and the reference number. It also
 * persists an app record through SecurePreferences, so the app ID survives restarts. initialize is
 * the entry point: it resolves the host app's version and writes a fresh record with a new random
 * app ID when that version is new or unknown. It then checks the stored record against the
 * in-memory values and reloads the stored ID. applyScreenshotPolicy is separate from this flow and
 * acts on a single Activity window.
 */
package com.elvevio.threeds2.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.securepreferences.SecurePreferences;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.SdkSettings;
import com.elvevio.threeds2.sdk.error.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class SdkHelper {
    private static final String TAG = "elvevio.3dssdk.SDKHelper";
    /**
     * Static and unsynchronized; setConfig writes it and getConfig reads it, so every caller in
     * the process shares one value.
     */
    private static SdkSettings config;
    /**
     * Not read anywhere in this class; the version that is stored and compared comes from
     * getSdkVersion instead.
     */
    public static String sdkVersion = "2.1.0";
    private static String sdkRefNumber = "3DS_LOA_SDK_PPFU_020100_00015";
    /**
     * In-memory app ID; it stays null until initialize, getSdkAppId or storeAppInfo assigns it.
     */
    private static String sdkAppId;

    public static SdkSettings getConfig() {
        return config;
    }

    public static void applyScreenshotPolicy(Activity activity) {
        // When the resource is false, FLAG_SECURE makes Android block screenshots and screen
        // recording of this window; when it is true, the window flags are left as they are.
        boolean enableScreenshot = activity.getResources().getBoolean(R.bool.elvevio_sdk_allow_screenshots);
        if (!enableScreenshot) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private static void storeAppInfo(Context context, String manifestVersion) {
        // Each call opens its own SecurePreferences instance; all four keys go through one editor
        // and are saved by a single commit.
        SecurePreferences preferences = new SecurePreferences(context);
        SecurePreferences.Editor editor = preferences.edit();

        // Every rewrite makes a new random ID, so the stored app ID changes each time the host app
        // version changes.
        sdkAppId = UUID.randomUUID().toString();

        editor.putString("APP_VERSION", manifestVersion);
        editor.putString("SDK_APP_ID", sdkAppId);
        editor.putString("SDK_REF_NUMBER", sdkRefNumber);
        editor.putString("SDK_VERSION", getSdkVersion());
        editor.commit();
    }

    public static void setConfig(SdkSettings config) {
        SdkHelper.config = config;
    }

    private static boolean isStoredAppIdValid(Context context) {
        SecurePreferences preferences = new SecurePreferences(context);
        // If nothing is held in memory, the stored ID is adopted, so the first comparison below
        // matches whenever an ID is stored.
        if (sdkAppId == null) {
            sdkAppId = preferences.getString("SDK_APP_ID", null);
        }

        return preferences.getString("SDK_APP_ID", null).equalsIgnoreCase(sdkAppId) && preferences.getString("SDK_REF_NUMBER", null).equalsIgnoreCase(sdkRefNumber) && preferences.getString("SDK_VERSION", null).equalsIgnoreCase(getSdkVersion());
    }

    private static String resolveAppVersion(Context context) {
        try {
            // The shell lookup below runs only if this PackageManager call throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error: " + e, e);
            BufferedReader br = null;
            try {
                Process p = Runtime.getRuntime().exec("pm list packages");
                String appName = null;
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                while ((appName = br.readLine()) != null) {
                    // Keeps the text after the first colon, so "package:com.example.app" becomes
                    // "com.example.app"; a line without a colon stays whole, because indexOf
                    // returns -1 and substring(0) returns the full line.
                    appName = appName.substring(appName.indexOf(':') + 1);
                    if (appName.equalsIgnoreCase(context.getPackageName())) {
                        appName = context.getPackageManager().getPackageInfo(appName, 0).versionName;
                        return appName;
                    }
                }
                // Reached only when no listed package matched the app's own name.
                p.waitFor();
            } catch (Exception e1) {
                android.util.Log.e(TAG, "Error: " + e1, e1);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e2) {
                        android.util.Log.e(TAG, "Error: " + e2, e2);
                    }
                }
            }
        }
        // Fallback when both lookups fail or the package is not listed; initialize treats this
        // value as unknown and rewrites the stored record.
        return "0.0.0";
    }

    public static String getSdkAppId() {
        // Creates an ID that is not persisted. If this runs before initialize, the random ID
        // differs from any stored one, so the check in initialize fails unless storeAppInfo
        // rewrites the record first.
        if (sdkAppId == null) {
            sdkAppId = UUID.randomUUID().toString();
        }

        return sdkAppId;
    }

    private static String readStoredAppVersion(Context context) {
        SecurePreferences preferences = new SecurePreferences(context);
        return preferences.getString("APP_VERSION", null);
    }

    private static void loadSdkAppId(Context context) {
        SecurePreferences preferences = new SecurePreferences(context);
        sdkAppId = preferences.getString("SDK_APP_ID", null);
    }

    public static void initialize(Context context) throws SdkException {
        String currentAppVersion = resolveAppVersion(context);
        String storedAppVersion = readStoredAppVersion(context);
        // Example: stored "1.0" with current "1.1" rewrites the record with a new ID, while stored
        // "1.1" with current "1.1" keeps it. If resolution keeps falling back to "0.0.0", the
        // record and ID are rewritten on every call.
        if (storedAppVersion == null || storedAppVersion.equalsIgnoreCase("0.0.0") || !storedAppVersion.equalsIgnoreCase(currentAppVersion)) {
            storeAppInfo(context, currentAppVersion);
        }
        // On a match, the in-memory ID is replaced by the stored one; on a mismatch, only a
        // warning is logged and no exception is thrown.
        if (isStoredAppIdValid(context)) {
            loadSdkAppId(context);
        } else {
            Log.w(TAG, "Did you forget to update your App Version??");
        }
    }

    public static String getSdkReferenceNumber() {
        return sdkRefNumber;
    }

    public static String getSdkName() {
        // A fixed literal that does not depend on sdkRefNumber.
        return "3DS_LOA_SDK_WIBM_020100_00127";
    }

    public static String getSdkVersion() {
        return "0.9.1.0";
    }
}
