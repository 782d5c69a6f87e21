package com.payu.threeDS2.config

import com.elvevio.threeds2.sdk.cfg.UiConfig

/** How the merchant starts the 3DS SDK: production or test, debug logs, and a UI customisation. */
class ThreeDsConfig {
    var uiConfig: UiConfig? = null
    var production: Boolean = false
    var debug: Boolean = false
}
