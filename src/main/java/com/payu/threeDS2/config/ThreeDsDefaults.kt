/*
 * Holds one compile-time constant: the app version string.
 */
package com.payu.threeDS2.config

object ThreeDsDefaults {
    const val appVersion: String = "1.0.3"
}
