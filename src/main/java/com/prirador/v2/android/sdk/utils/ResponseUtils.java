/*
 * Formats SDK responses for callbacks and builds analytics event parameters. sendResponse turns a
 * PriradorResponse into a JSON result plus token and userId strings, and passes all three to a
 * three-argument callback once on each path. buildEventParams assembles a flat map of event fields
 * from PriradorCore and LongClawManager state, then serializes the event data into it. Event
 * timestamps use a shared ISO format fixed to UTC, and the error helper rethrows failures
 * unchecked.
 */
package com.prirador.v2.android.sdk.utils;

import com.google.gson.Gson;
import com.prirador.v2.android.sdk.dto.AuthRequestData;
import com.prirador.v2.android.sdk.dto.PriradorEventType;
import com.prirador.v2.android.sdk.dto.PriradorResponse;
import com.prirador.v2.android.sdk.main.LongClawManager;
import com.prirador.v2.android.sdk.main.PriradorCore;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseUtils {
    public static final ResponseUtils instance = new ResponseUtils();
    private static final Gson gson = new Gson();
    /**
     * The literal 'Z' suffix is only accurate because the static block sets this formatter's zone
     * to UTC.
     */
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private ResponseUtils() {
    }

    /**
     * result gets one key, response, holding the inner response object serialized as a string;
     * token and userId start as "".
     */
    public final void sendResponse(PriradorResponse res, Function3 callback) {
        JSONObject result = new JSONObject();
        String token = "";
        String userId = "";
        JSONObject response;
        responseBuilt:
        {
            String requestId;
            try {
                response = new JSONObject();
                // A null res skips the wrapper: the callback gets the bare response object with
                // null token and userId.
                if (res == null) {
                    response.put("statusCode", -1);
                    response.put("responseType", "null");
                    response.put("response", "{}");
                    callback.invoke(response, null, null);
                    return;
                }
                response.put("statusCode", res.getStatusCode());
                response.put("responseType", res.getResponseType());
                Integer statusCode = res.getStatusCode();
                // For a non-200 or missing status, the raw response object, or "{}" text, is
                // embedded, and token and userId stay "".
                if (statusCode == null || statusCode.intValue() != 200) {
                    if (res.getResponse() != null) {
                        response.put("response", res.getResponse());
                    } else {
                        response.put("response", "{}");
                    }
                    userId = "";
                    break responseBuilt;
                }
                // On 200 with a data object, token and userId come from data via optString, which
                // gives "" for missing keys; in this case the inner object keeps only statusCode
                // and responseType.
                JSONObject data = res.getResponse() != null ? res.getResponse().optJSONObject("data") : null;
                if (res.getResponse() != null && data != null) {
                    token = data.optString("token");
                    userId = data.optString("userId");
                    break responseBuilt;
                }
                // On 200 without data, a non-blank requestId becomes the token; e.g.
                // {"requestId":"r1"} gives token r1 and userId "", while a blank or missing one
                // gives "".
                String rawRequestId = res.getResponse() != null ? res.getResponse().optString("requestId") : null;
                if (rawRequestId != null && !StringsKt.isBlank(rawRequestId)) {
                    requestId = res.getResponse() != null ? res.getResponse().optString("requestId") : null;
                    if (requestId == null) {
                        requestId = "";
                    }
                } else {
                    requestId = "";
                }
            } catch (JSONException e) {
                callback.invoke(result, token, userId);
                return;
            }
            try {
                // ONETAP responses omit the response key; other types embed the whole response as
                // text, which is "null" when absent.
                if (res.getResponseType() != PriradorEventType.ONETAP) {
                    response.put("response", String.valueOf(res.getResponse()));
                }
                userId = "";
                token = requestId;
            } catch (JSONException e) {
                token = requestId;
                callback.invoke(result, token, userId);
                return;
            }
        }
        try {
            result.put("response", response.toString());
        } catch (JSONException ignored) {
        }
        callback.invoke(result, token, userId);
    }

    /**
     * Returns this class's own Gson instance, separate from the one GsonProvider holds.
     */
    public final synchronized Gson getGson() {
        return gson;
    }

    /**
     * Mutates eventData by adding request and every common param, overwriting keys with the same
     * name. On JSONException the partly filled map is still returned.
     */
    public final HashMap buildEventParams(String eventName, JSONObject eventData) {
        HashMap params = new HashMap<>();
        try {
            params.put("event_name", eventName);
            params.put("platform", "android-headless");
            params.put("sdk_version", "0.6.6");
            PriradorCore priradorCore = PriradorCore.INSTANCE;
            params.put("inid", priradorCore.getInstallId());
            params.put("tsid", priradorCore.getSessionId());
            LongClawManager longClawManager = LongClawManager.INSTANCE;
            params.put("mid", longClawManager.getAppId());
            // event_id is the string form of whatever nextRequestId returns at this call.
            params.put("event_id", String.valueOf(longClawManager.nextRequestId()));
            AuthRequestData request = longClawManager.getLastRequest();
            // The last request, when present, is added to eventData as JSON text under request.
            JSONObject json = request != null ? request.toJson() : null;
            if (json != null) {
                eventData.put("request", json.toString());
            }
            params.put("event_timestamp", isoDateFormat.format(Long.valueOf(System.currentTimeMillis())));
            params.put("device_info", longClawManager.getDeviceInfoProvider().getDeviceInfo().toString());
            // mtid is included only when the token is not blank.
            if (!StringsKt.isBlank(longClawManager.getToken())) {
                params.put("mtid", longClawManager.getToken());
            }
            JSONObject commonParams = longClawManager.getDeviceInfoProvider().toJsonPayload();
            Iterator<String> keys = commonParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key != null) {
                    // Values are copied with optString, so each common param lands as a string,
                    // with "" when its value is null.
                    eventData.put(key, commonParams.optString(key, ""));
                }
            }
            // Serialized last so it includes the request and common params added above.
            params.put("event_params", eventData.toString());
        } catch (JSONException e) {
            PriradorLogger.instance.logException(e);
        }
        return params;
    }

    public final Map copyMap(Map map) {
        // Shallow copy that keeps the source's iteration order; later changes to the copy leave
        // map untouched.
        return new LinkedHashMap<>(map);
    }

    /**
     * Builds an object with errorCode and errorMessage; any failure during put is rethrown
     * unchecked through sneakyThrow.
     */
    public final JSONObject buildErrorJson(String errorCode, String errorMessage) {
        try {
            JSONObject errorJson = new JSONObject();
            errorJson.put("errorCode", errorCode);
            errorJson.put("errorMessage", errorMessage);
            return errorJson;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The unchecked cast makes T RuntimeException at the call site, so callers rethrow any
     * Throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
