package com.prirador.v2.android.sdk.main;

import android.content.Context;
import android.content.Intent;

import com.prirador.longclaw.tc.PriradorTruecallerRequest;
import com.prirador.v2.android.sdk.dto.AuthRequestData;
import com.prirador.v2.android.sdk.view.models.PriradorAuthConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Entry points into the SDK core. Methods taking a Continuation are Kotlin suspend functions seen
 * from Java, so they return either a result or a suspension marker.
 */
public interface SdkController {
    Object fetchConfig(Map map, Continuation continuation);

    Object sendRequest(Map map, Function1 onResponse, Continuation continuation);

    Object startAuth(
            AuthRequestData authRequestData,
            PriradorAuthConfig priradorAuthConfig,
            Function1 onUpdate,
            Function1 onResult,
            Continuation continuation
    );

    void pushEvent(String eventName, JSONObject eventParams, String firstExtra, String secondExtra);

    Object startVerification(
            AuthRequestData authRequestData,
            Function1 onUpdate,
            Function1 onEvent,
            Function1 onResult,
            Continuation continuation
    );

    /**
     * Declares reflection exceptions, so callers must handle a failed class, field or method
     * lookup.
     */
    boolean initTrueCaller(
            Context context,
            PriradorTruecallerRequest priradorTruecallerRequest,
            Function0 onComplete
    ) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException;

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    Object submitPayload(Map map, Continuation continuation);

    void setListener(Function1 listener);

    void cleanup();

    void reset();

    /**
     * Fills omitted trailing arguments of pushEvent. Mask bit 4 nulls firstExtra and bit 8 nulls
     * secondExtra, so mask 12 nulls both.
     */
    abstract class DefaultArgs {
        public static void pushEventDefault(
                SdkController sdkController, String eventName, JSONObject eventParams, String firstExtra,
                String secondExtra, int mask, Object marker) {
            // A non-null marker signals a super call with default arguments, which is rejected.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: pushEvent");
            }
            if ((mask & 4) != 0) {
                firstExtra = null;
            }
            if ((mask & 8) != 0) {
                secondExtra = null;
            }
            sdkController.pushEvent(eventName, eventParams, firstExtra, secondExtra);
        }
    }
}
