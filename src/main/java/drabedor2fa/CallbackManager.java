package drabedor2fa;

import com.drabedor.android.twofa.sdk.ResultCallback;
import com.drabedor.android.twofa.sdk.SdkResponse;

/**
 * Holds the merchant's ResultCallback and hands it the SDK's responses.
 */
public final class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();

    private ResultCallback resultCallback;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /** Drops the registered callback. */
    public static void reset() {
        INSTANCE.setResultCallback(null);
    }

    /** Hands the response to the registered callback; false when none is registered. */
    public synchronized boolean sendResult(SdkResponse response) {
        if (resultCallback == null) {
            return false;
        }
        resultCallback.onResult(response);
        return true;
    }
}
