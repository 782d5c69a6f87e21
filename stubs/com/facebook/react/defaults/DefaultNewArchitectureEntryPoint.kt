// Stand-in for React Native's DefaultNewArchitectureEntryPoint: load() records that it ran; there
// are no native libraries to load here.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    @JvmStatic
    var loaded: Boolean = false
        private set

    @JvmStatic
    fun load() {
        loaded = true
    }
}
