/*
 * Declares the callbacks that a payments host supplies: a WebView client factory, merchant views
 * chosen by view type, a JSON event sink and a hook for the start waiting dialog.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

import androidx.annotation.Keep

import org.json.JSONObject

@Keep
interface DortarixPaymentsCallback {

    @Keep
    fun createDORTARIXSafeWebViewClient(): WebViewClient?

    @Keep
    fun getMerchantView(
        parent: ViewGroup?,
        viewType: DortarixPaymentsMerchantViewType?,
    ): View?

    @Keep
    fun onEvent(event: JSONObject?)

    @Keep
    fun onStartWaitingDialogCreated(parent: View?)

}
