/*
 * Fetches the Google advertising ID into a one-entry map. fetchGaid calls fetchGaidMap and returns
 * gaidError with a generic text if anything escapes. fetchGaidMap returns the ID under gaid, or
 * gaidError when the user limits ad tracking or the lookup throws. Those two error cases also
 * report an event through NetworkRepository.submitData before returning.
 */
package com.prirador.v2.android.sdk.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.prirador.v2.android.sdk.repository.NetworkRepository;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

final class AdvertisingIdFetcher {
    private final Context context;

    public AdvertisingIdFetcher(Context context) {
        this.context = context;
    }

    public Map<String, String> fetchGaid() {
        try {
            return fetchGaidMap();
        } catch (Throwable throwable) {
            return MapsKt.mapOf(TuplesKt.to("gaidError", "failed to fetch gaid"));
        }
    }

    private final Map fetchGaidMap() throws JSONException {
        try {
            // Blocks while querying Google Play services, and the library refuses calls on the
            // main thread; that failure lands in the catch below.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            if (info.isLimitAdTrackingEnabled()) {
                NetworkRepository.INSTANCE.submitData("native_gaid_limited_tracking", new JSONObject(), null, null);
                return MapsKt.mapOf(TuplesKt.to("gaidError", "gaid limited ad tracking enabled"));
            }

            return MapsKt.mapOf(TuplesKt.to("gaid", info.getId()));
        } catch (Exception exception) {
            String message;
            // The exception message, or the fallback text when getMessage is null, goes into both
            // the reported event and the returned map; a JSONException from put propagates to
            // fetchGaid, which returns the generic error.
            NetworkRepository.INSTANCE.submitData("native_gaid_fetch_exception",
                    new JSONObject().put("gaidError",
                    (message = exception.getMessage()) != null ? message : "failed to parse gaid exception"), null, null);
            return MapsKt.mapOf(TuplesKt.to("gaidError",
                    (message = exception.getMessage()) != null ? message : "failed to parse gaid exception"));
        }
    }
}
