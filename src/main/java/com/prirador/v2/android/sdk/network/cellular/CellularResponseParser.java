package com.prirador.v2.android.sdk.network.cellular;

import android.net.Uri;

import kotlin.coroutines.Continuation;

import org.json.JSONException;

public interface CellularResponseParser {
    /**
     * Suspend function; malformed response content surfaces as JSONException.
     */
    Object resolveCellularUri(Uri uri, Continuation continuation) throws JSONException;
}
