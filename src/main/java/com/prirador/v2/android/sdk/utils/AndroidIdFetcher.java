/*
 * Reads the device's Settings.Secure android_id into a one-entry map keyed androidId; if the
 * lookup throws, it returns androidIdError with fixed text instead.
 */
package com.prirador.v2.android.sdk.utils;

import android.content.ContentResolver;
import android.provider.Settings;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import java.util.Map;

final class AndroidIdFetcher {
    private final ContentResolver contentResolver;

    public AndroidIdFetcher(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public Map<String, String> fetchAndroidId() {
        try {
            // Settings.Secure.getString returns null when the setting is absent, so the androidId
            // value may be null rather than an error entry.
            return MapsKt.mapOf(TuplesKt.to("androidId",
                    Settings.Secure.getString(this.contentResolver, "android_id")));
        } catch (Throwable throwable) {
            return MapsKt.mapOf(TuplesKt.to("androidIdError", "Failed to fetch android id"));
        }
    }
}
