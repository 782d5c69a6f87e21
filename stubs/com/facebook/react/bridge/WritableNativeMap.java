// Stand-in for React Native's WritableNativeMap: a real map, with nested maps and arrays turned
// into HashMap and ArrayList by toHashMap().
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void putString(String key, String value) { values.put(key, value); }
    /**
     * Ints stay Integer, so toHashMap gives an Integer here, where React Native's toHashMap gives
     * every number as a Double.
     */
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putNull(String key) { values.put(key, null); }
    @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) map.put(e.getKey(), WritableNativeArray.plain(e.getValue()));
        return map;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
