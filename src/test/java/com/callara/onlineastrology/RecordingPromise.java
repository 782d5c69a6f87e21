/*
 * Test double for React's Promise that keeps the last resolve value or reject code and counts each
 * settling, so tests can assert a call settled exactly once.
 */
package com.callara.onlineastrology;

import com.facebook.react.bridge.Promise;

/** A promise that records how it settled. */
public class RecordingPromise implements Promise {
    public Object value;
    public String code;
    public int settled;

    @Override
    public void resolve(Object value) {
        this.value = value;
        settled++;
    }

    @Override
    public void reject(String code, String message) {
        this.code = code;
        settled++;
    }
}
