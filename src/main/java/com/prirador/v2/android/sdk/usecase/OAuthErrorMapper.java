/*
 * Turns failures into error payloads. toErrorJson maps an exception to a JSONObject with code 9201
 * and its message, using an empty message when getMessage is null. toErrorResult wraps an
 * OTOAuthError as a PriradorResponse of type VERIFY with status 400. That response's JSON carries
 * code 9200, a prefixed message (or fixed text when the error is null) and the current auth
 * channel from LongClawManager. The public methods only delegate to private builders.
 */
package com.prirador.v2.android.sdk.usecase;

import com.prirador.longclaw.tc.OTOAuthError;
import com.prirador.v2.android.sdk.dto.PriradorEventType;
import com.prirador.v2.android.sdk.dto.PriradorResponse;
import com.prirador.v2.android.sdk.main.LongClawManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAuthErrorMapper {
    public static final JSONObject toErrorJson(Exception exception) {
        return buildExceptionJson(exception);
    }

    public static final PriradorResponse toErrorResult(OTOAuthError errorObj) throws JSONException {
        return buildTruecallerResult(errorObj);
    }

    private static final JSONObject buildExceptionJson(Exception exception) {
        Object raw = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String message = exception.getMessage();
            if (message != null) {
                raw = message;
            }

            jsonObject.put("errorMessage", raw);
            // The code is stored as the string "9201", not a number, matching the 9200 entries
            // below.
            jsonObject.put("errorCode", "9201");
            return jsonObject;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static final PriradorResponse buildTruecallerResult(OTOAuthError errorObj) throws JSONException {
        return new PriradorResponse(PriradorEventType.VERIFY, buildTruecallerErrorJson(errorObj), 400);
    }

    private static final JSONObject buildTruecallerErrorJson(OTOAuthError errorObj) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Both branches use the same code 9200; only the message differs, so callers cannot tell a
        // null error apart by code.
        if (errorObj != null) {
            jsonObject.put("errorMessage", "truecaller: " + errorObj.getErrorMessage());
            jsonObject.put("errorCode", "9200");
        } else {
            jsonObject.put("errorMessage", "truecaller sdk null error");
            jsonObject.put("errorCode", "9200");
        }

        // Added after the branch so every error payload carries the auth channel current at the
        // time of the call.
        jsonObject.put("authType", LongClawManager.INSTANCE.getAuthChannel());
        return jsonObject;
    }

    /**
     * The cast to T is unchecked, so T is inferred as RuntimeException at the call site and a
     * checked exception escapes without a throws clause; the RuntimeException return type lets
     * callers write throw sneakyThrow(...) so the compiler sees the path end.
     */
    private static final <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
