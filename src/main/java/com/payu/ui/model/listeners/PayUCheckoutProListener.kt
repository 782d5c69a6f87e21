package com.payu.ui.model.listeners

import android.webkit.WebView
import com.payu.base.models.ErrorResponse

/**
 * The merchant's callback for the checkout screen (SdkUiInitializer.checkoutProListener): it
 * computes each hash it is asked for and hears how the payment ended.
 */
interface PayUCheckoutProListener {
    fun generateHash(map: HashMap<String?, String?>, hashGenerationListener: PayUHashGenerationListener)

    fun onPaymentSuccess(response: Any)

    fun onPaymentFailure(response: Any)

    fun onPaymentCancel(isTxnInitiated: Boolean)

    fun onError(errorResponse: ErrorResponse?)

    fun setWebViewProperties(webView: WebView?, bank: Any?)
}
