// Stand-in for React Native's Promise: the members that the modules call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
