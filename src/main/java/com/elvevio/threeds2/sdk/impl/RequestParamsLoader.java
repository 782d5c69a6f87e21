/*
 * Builds a fresh RequestParams from the device's state at call time: the device data map, a data
 * version header and a new random transaction id, so each call gets its own id.
 */
package com.elvevio.threeds2.sdk.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.elvevio.threeds2.sdk.pojo.RequestParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Collects the device data (EMVCo device information: platform, model, OS, locale, time zone,
 * screen, device id) under the data version header.
 */
public class RequestParamsLoader {

    public static RequestParams loadRequestParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, Object> deviceData = new HashMap<>();
        deviceData.put("C001", "Android");
        // Maker and model are joined by "||": maker "ACME" and model "X1" give "ACME||X1".
        deviceData.put("C002", Build.MANUFACTURER + "||" + Build.MODEL);
        deviceData.put("C003", "Android " + Build.VERSION.RELEASE);
        deviceData.put("C004", String.valueOf(Build.VERSION.SDK_INT));
        deviceData.put("C005", Locale.getDefault().toString());
        deviceData.put("C006", TimeZone.getDefault().getID());
        // Read when called, so it follows the current orientation: a 1080 by 2400 portrait screen
        // gives "1080x2400".
        deviceData.put("C008", metrics.widthPixels + "x" + metrics.heightPixels);
        deviceData.put("C010", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        Map<String, String> header = new HashMap<>();
        header.put("DV", "1.4");

        RequestParams params = new RequestParams();
        params.setExtensionMap(deviceData);
        params.setHeaderMap(header);
        // A new random UUID on each call, not tied to the device data.
        params.setTransactionId(UUID.randomUUID().toString());
        return params;
    }
}
