/*
 * One Gson, made when the class loads, returned by every getGson call; Gson instances can be
 * shared across threads.
 */
package com.prirador.v2.android.sdk.utils;

import com.google.gson.Gson;

public final class GsonProvider {
    public static final GsonProvider instance = new GsonProvider();
    private static final Gson gson = new Gson();

    private GsonProvider() {
    }

    public static final Gson getGson() {
        return gson;
    }
}
