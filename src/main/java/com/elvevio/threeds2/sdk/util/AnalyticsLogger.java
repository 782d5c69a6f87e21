/*
 * Sends each event as one JSON payload through a sender shared by all calls. The class-level lock
 * makes the first call create that sender once, with that call's activity, and later calls reuse
 * it.
 */
package com.elvevio.threeds2.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.payu.payuanalytics.analytics.factory.SenderFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsSender;
import com.payu.payuanalytics.analytics.model.SenderType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's events (sdk_initialize, error_integrity_check, ...) with their message through
 * the PayU analytics sender.
 */
public class AnalyticsLogger {
    private static AnalyticsSender sender;

    public static synchronized void logEvent(Activity activity, String event, String message) {
        // Without an activity there is nothing to build the sender or read the package from, so
        // the event is dropped silently.
        if (activity == null) {
            return;
        }
        if (sender == null) {
            AnalyticsConfig config = new AnalyticsConfig();
            config.setKey("elvevio_3ds");
            sender = new SenderFactory(activity, config).createSender(SenderType.PAYU_ANALYTICS);
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("ts", System.currentTimeMillis());
            payload.put("loggingSDK", "com.elvevio.threeds2.sdk");
            payload.put("application_version", activity.getPackageName());
            payload.put("event_key", event);
            payload.put("event_value", message);
            sender.log(payload.toString());
        } catch (JSONException e) {
            // A JSON failure is logged and the event dropped; it never reaches the caller.
            Log.e("elvevio.3dssdk.Analytics", "Error: " + e, e);
        }
    }
}
