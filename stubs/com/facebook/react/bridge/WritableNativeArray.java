// Stand-in for React Native's WritableNativeArray: a real list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    /**
     * Takes any ReadableMap; React Native's pushMap rejects non-native maps.
     */
    @Override public void pushMap(ReadableMap map) { values.add(map); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) list.add(plain(value));
        return list;
    }

    static Object plain(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
