/*
 * Builds the device description JSON and a browser-style JSON for the SDK. buildDeviceInfo gathers
 * build fields, the package name and the app signature hash. It also records which listed
 * messenger apps are installed, install and session IDs from PriradorCore, mobile-data state, SIM
 * details from NetworkInfoCollector and biometric capabilities. It stores the signature and
 * mobile-data flag in static fields that getAppSignatureShort and isCellularDataEnabled read back,
 * so before the first buildDeviceInfo call those return an empty string and false. getBrowserInfo
 * is independent and reads locale, screen size, timezone and CPU architecture.
 */
package com.prirador.v2.android.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.biometric.BiometricManager;

import com.prirador.v2.android.sdk.main.PriradorCore;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public static final DeviceInfo instance = new DeviceInfo();
    /**
     * Each pair is a display name and a package name; the name becomes part of a key, so Telegram
     * yields hasTelegram.
     */
    private static final List<Pair> messengerApps = CollectionsKt.listOf(new Pair[]{new Pair("Telegram", "org.telegram.messenger"), new Pair("MiChat", "com.michatapp.im"), new Pair("Line", "jp.naver.line.android"), new Pair("Discord", "com.discord"), new Pair("Slack", "com.Slack"), new Pair("Viber", "com.viber.voip"), new Pair("Signal", "org.thoughtcrime.securesms"), new Pair("Botim", "im.thebot.messenger"), new Pair("TrueCaller", "com.truecaller"), new Pair("Whatsapp", "com.whatsapp")});
    /**
     * Shared across calls and overwritten by every buildDeviceInfo run; starts empty.
     */
    private static String appSignature = "";
    private static boolean cellularDataEnabled;

    private DeviceInfo() {
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false; other exceptions propagate to the caller.
     */
    private final boolean isPackageInstalled(String packageName, Context context) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
            installed = false;
        }
        return installed;
    }

    public final JSONObject buildDeviceInfo(Context context) throws JSONException {
        NetworkInfoCollector networkInfoCollector = new NetworkInfoCollector(context);
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("platform", "android");
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("packageName", context.getPackageName());
        deviceInfo.put("model", Build.MODEL);
        // Kept in the static field as well as the JSON so getAppSignatureShort reflects the latest
        // build.
        appSignature = AppUtils.INSTANCE.getAppSignatureHash(context);
        deviceInfo.put("appSignature", appSignature);
        for (Pair pair : messengerApps) {
            String appName = (String) pair.component1();
            boolean installed = isPackageInstalled((String) pair.component2(), context);
            // The value is the string "true" or "false", not a JSON boolean, like the other flags
            // put at this level.
            deviceInfo.put("has" + appName, String.valueOf(installed));
        }
        deviceInfo.put("sdkVersion", "0.6.6");
        PriradorCore priradorCore = PriradorCore.INSTANCE;
        deviceInfo.put("inId", priradorCore.getInstallId());
        deviceInfo.put("tsId", priradorCore.getSessionId());
        deviceInfo.put("isSilentAuthSupported", "true");
        deviceInfo.put("isWebAuthnSupported", "true");
        // Also saved statically so isCellularDataEnabled can answer without rebuilding.
        cellularDataEnabled = NetworkInfoCollector.TelephonyHelper.isMobileDataEnabled(context);
        deviceInfo.put("isCellularDataEnabled", String.valueOf(cellularDataEnabled));
        // A JSONException here only drops secureDetail; the rest of the object is still returned.
        try {
            JSONObject secureDetail = new JSONObject();
            secureDetail.put("simDetail", networkInfoCollector.getNetworkInfo());
            deviceInfo.put("secureDetail", secureDetail);
        } catch (JSONException ignored) {
        }
        JSONObject webAuthnObject = new JSONObject();
        try {
            BiometricManager biometricManager = BiometricManager.from(context);
            // canAuthenticate returns 0 (BIOMETRIC_SUCCESS) only when that authenticator is
            // usable, so each flag is a JSON boolean; if a call throws, the remaining flags are
            // missing but webAuthn is still attached, possibly empty.
            webAuthnObject.put("devicePin", biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL) == 0);
            webAuthnObject.put("biometricWeak", biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == 0);
            webAuthnObject.put("biometricStrong", biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == 0);
        } catch (Throwable ignored) {
        }
        deviceInfo.put("webAuthn", webAuthnObject);
        return deviceInfo;
    }

    public final JSONObject getBrowserInfo(Context context) throws JSONException {
        JSONObject browserInfo = new JSONObject();
        browserInfo.put("platform", "android");
        browserInfo.put("vendor", Build.MANUFACTURER);
        browserInfo.put("browser", "");
        browserInfo.put("connection", "");
        browserInfo.put("language", Locale.getDefault().toLanguageTag());
        browserInfo.put("cookieEnabled", "");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        browserInfo.put("screenWidth", displayMetrics.widthPixels);
        browserInfo.put("screenHeight", displayMetrics.heightPixels);
        browserInfo.put("userAgent", System.getProperty("http.agent") + " otplesssdk");
        // The raw offset in milliseconds divided by 60000 gives minutes; e.g. UTC+5:30 is 19800000
        // ms, giving 330. Daylight saving time is not included.
        browserInfo.put("timezoneOffset", TimeZone.getDefault().getRawOffset() / 60000);
        String cpuArch = System.getProperty("os.arch");
        // os.arch can be null, in which case an empty string is stored.
        if (cpuArch == null) {
            cpuArch = "";
        }
        browserInfo.put("cpuArchitecture", cpuArch);
        return browserInfo;
    }

    public final String getAppSignatureShort() {
        // Returns the first 11 characters, or the whole string when shorter; e.g. a 44-character
        // hash yields its first 11 characters, and "" yields "".
        return appSignature.length() >= 11 ? appSignature.substring(0, 11) : appSignature;
    }

    public final boolean isCellularDataEnabled() {
        return cellularDataEnabled;
    }
}
