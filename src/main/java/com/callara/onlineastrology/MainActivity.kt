package com.callara.onlineastrology

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

    /** The name of the main component that the JavaScript side registers. */
    override fun getMainComponentName(): String = "Callara"
}
