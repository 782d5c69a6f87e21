// Stand-in for React Native's ReactHost (the new-architecture host): it hands out the context
// that the ReactNativeHost below it builds.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public interface ReactHost {
    ReactContext getCurrentReactContext();
}
