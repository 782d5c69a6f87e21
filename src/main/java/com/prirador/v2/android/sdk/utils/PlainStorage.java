/*
 * Wraps a private SharedPreferences file for plain string storage. getStringDefault is a static
 * helper whose mask decides whether the given default is used, and putString writes
 * asynchronously.
 */
package com.prirador.v2.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PlainStorage {
    private SharedPreferences prefs;

    public PlainStorage(Context context) {
        this.prefs = context.getSharedPreferences("prirador_longclaw_plain_storage", Context.MODE_PRIVATE);
    }

    public static String getStringDefault(PlainStorage plainStorage, String key, String defaultValue, int mask,
                                          Object marker) {
        // Bit 2 of mask replaces the default with null; e.g. mask 2 or 3 gives null, while mask 0
        // or 1 keeps defaultValue.
        if ((mask & 2) != 0) {
            defaultValue = null;
        }
        return plainStorage.getString(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        this.prefs.edit().putString(key, value).apply();
    }
}
