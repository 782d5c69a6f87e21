/*
 * Gives default bodies to every callback except onEvent, so a host that extends it only has to
 * handle events.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

import androidx.annotation.Keep

/**
 * Being abstract and leaving onEvent unimplemented forces each subclass to supply its own event
 * handling.
 */
@Keep
abstract class DortarixPaymentsCallbackAdapter: DortarixPaymentsCallback {

    @Keep
    override fun createDORTARIXSafeWebViewClient(): WebViewClient? {
        return null
    }

    @Keep
    override fun getMerchantView(
        parent: ViewGroup?,
        viewType: DortarixPaymentsMerchantViewType?,
    ): View? {
        return null
    }

    @Keep
    override fun onStartWaitingDialogCreated(parent: View?) {

    }
}
