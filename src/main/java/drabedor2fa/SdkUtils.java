package drabedor2fa;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The SDK's shared state and helpers: its version, the root check, the user-agent clean-up and
 * the stored config.
 */
public final class SdkUtils {
    public static final String SDK_VERSION = "1.0.0";
    public static final String CONFIG = "config";
    public static final String SESSION_ID = "session_id";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};
    private static final String[] ROOT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser"};

    public static PreferenceStore preferenceStore;
    public static String apiKey;

    private SdkUtils() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** A su binary on the device or an installed root manager app. */
    public static boolean isDeviceRooted(Activity activity) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        for (String app : ROOT_APPS) {
            try {
                activity.getPackageManager().getPackageInfo(app, 0);
                return true;
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // not this one
            }
        }
        return false;
    }

    public static void setPreferenceStore(PreferenceStore store) {
        preferenceStore = store;
    }

    public static void initialize(Activity activity, String key) {
        apiKey = key;
    }

    /** Drops the SDK's tag that an earlier initialize appended, so it stands once. */
    public static String sanitizeUserAgent(String userAgent) {
        return userAgent == null ? "" : userAgent.replaceAll(" ?Drabedor2FA/\\S+ \\(Android \\d+\\)", "").trim();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Stores the config and the session it was set in, encrypted. */
    public static void storeConfig(Activity activity, PreferenceStore store, String configData, String sessionId)
            throws GeneralSecurityException, IOException {
        store.putString(SESSION_ID, sessionId);
        store.putString(CONFIG, configData);
    }
}
