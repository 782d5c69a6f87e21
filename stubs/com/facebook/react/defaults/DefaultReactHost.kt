// Stand-in for React Native's DefaultReactHost: a ReactHost over the given ReactNativeHost.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext

object DefaultReactHost {
    @JvmStatic
    fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
        object : ReactHost {
            override fun getCurrentReactContext(): ReactContext? =
                reactNativeHost.reactInstanceManager.currentReactContext
        }
}
