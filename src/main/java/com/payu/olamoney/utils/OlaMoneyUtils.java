/*
 * Static helpers for the OlaMoney flow: buildEventData and sendDeviceInfo build the analytics
 * payloads, appendSdkPlatformData adds this SDK's entry to the payment platform data, and
 * getWebServiceUrl resolves the eligibility endpoint from manifest meta-data. The helpers catch
 * their own failures and return a fallback such as "{}" or "", or skip the send, rather than
 * throw.
 */
package com.payu.olamoney.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.payu.payuanalytics.analytics.factory.SenderFactory;
import com.payu.payuanalytics.analytics.model.PayuDeviceAnalyticsSender;
import com.payu.payuanalytics.analytics.model.SenderType;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for analytics event data, device info, sdk platform data and the web service url.
 */
public class OlaMoneyUtils {

    /**
     * Sent as ola_money_sdk_version in event data and as version in the sdk platform entry.
     */
    private static final String OLA_MONEY_SDK_VERSION = "1.2.4";

    private static String currentTimestamp() {
        try {
            Date date = new Date(System.currentTimeMillis());
            // Formats in the device's default time zone as a 19-character year-month-day
            // hours:minutes:seconds string; "" is returned if formatting throws.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getScreenDensity(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // densityDpi as decimal text, e.g. 480 becomes "480"; sendDeviceInfo sends it under the
        // resolution key.
        return "" + displayMetrics.densityDpi;
    }

    private static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty version is reported only when the app's own package cannot be found.
        return "";
    }

    public static String buildEventData(Context context, String eventKey, String eventValue, String merchantKey, String txnId) {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("txnid", txnId);
            eventJson.put("merchant_key", merchantKey);
            eventJson.put("event_key", eventKey);
            // The value is URL-encoded as UTF-8, so a space becomes + and braces and quotes become
            // percent escapes; a null value makes encode throw and the method returns "{}".
            eventJson.put("event_value", URLEncoder.encode(eventValue, "UTF-8"));
            eventJson.put("package_name", context.getPackageName());
            eventJson.put("ola_money_sdk_version", OLA_MONEY_SDK_VERSION);
            eventJson.put("ts", currentTimestamp());
            eventJson.put("application_version", getAppVersionName(context));
            return eventJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "{}";

    }

    static String appendSdkPlatformData(String sdkPlatformData) {
        JSONArray sdkPlatformDataArray = new JSONArray();
        JSONObject sdkPlatformDataObject = new JSONObject();
        try {
            // A null input starts from a new JSONArray instead of being parsed.
            if (sdkPlatformData == null) {
                sdkPlatformDataArray = new JSONArray();
            } else {
                sdkPlatformDataArray = new JSONArray(sdkPlatformData);
            }
            sdkPlatformDataObject.put("platform", "android");
            sdkPlatformDataObject.put("name", "olamoney");
            sdkPlatformDataObject.put("version", OLA_MONEY_SDK_VERSION);

            sdkPlatformDataArray.put(sdkPlatformDataObject);
        } catch (JSONException jsonException) {
            // If parsing throws JSONException, the JSONArray created at the top is what gets returned, so the input
            // string is not carried over.
            jsonException.printStackTrace();
        }
        return sdkPlatformDataArray.toString();
    }

    public static void sendDeviceInfo(String merchantKey, WeakReference<Activity> activityRef, String txnId) {
        // Nothing is sent when the activity is gone, destroyed or finishing; a new device
        // analytics sender is created on every call.
        if (activityRef.get() != null && !activityRef.get().isDestroyed() && !activityRef.get().isFinishing()) {
            JSONObject eventData = new JSONObject();

            try {

                eventData.put("txnid", txnId);
                eventData.put("merchant_key", merchantKey);
                eventData.put("os_version", Build.VERSION.SDK_INT + "");
                eventData.put("resolution", OlaMoneyUtils.getScreenDensity(activityRef.get()));
                eventData.put("device_manufacturer", Build.MANUFACTURER);
                eventData.put("device_model", Build.MODEL);
                eventData.put("package_name", activityRef.get().getPackageName());
                SenderFactory senderFactory = new SenderFactory(activityRef.get().getApplicationContext());
                PayuDeviceAnalyticsSender deviceAnalyticsSender = (PayuDeviceAnalyticsSender) senderFactory.createSender(SenderType.PAYU_DEVICE_ANALYTICS);
                deviceAnalyticsSender.log(eventData.toString());

            } catch (Exception e) {
                // Any failure, including a failed cast of the sender, is only printed.
                e.printStackTrace();
            }
        }
    }

    public static String getWebServiceUrl(Activity activity) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            // Default base, used when the manifest has no payu_web_service_url meta-data.
            String webServiceBaseUrl = "https://info.gateway.example";
            // metaData is null when the manifest declares no meta-data at all
            if (applicationInfo.metaData != null) {
                webServiceBaseUrl = applicationInfo.metaData.getString(
                        "payu_web_service_url", webServiceBaseUrl);
            }
            // The fixed post-service path, starting with a slash, is appended to whichever base
            // was chosen.
            return webServiceBaseUrl + "/merchant/postservice.php?form=2";
        } catch (PackageManager.NameNotFoundException e) {
            PayULogger.log("Exception metadata " + e.getMessage());
            e.printStackTrace();
        }
        // startEligibilityCheck treats this "" as no URL, sends nothing and reports code 101.
        return "";
    }

}
