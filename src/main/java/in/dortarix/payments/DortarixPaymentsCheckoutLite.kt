/*
 * Opens the payment page through HyperCheckoutLite, handing it a wrapper around the host's
 * callback adapter. Back-press handling is passed straight to the same class. Only events come
 * back from the wrapper: the host's adapter receives each JSONObject through its onEvent.
 */
package `in`.dortarix.payments

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import `in`.dortarix.hypercheckoutlite.HyperCheckoutLite
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter

import kotlin.jvm.JvmStatic

import org.json.JSONObject

@Keep
class DortarixPaymentsCheckoutLite {

    companion object {
        @Keep
        @JvmStatic
        fun onBackPressed(): Boolean {
            // The Boolean result comes straight from HyperCheckoutLite, with no extra logic here.
            return HyperCheckoutLite.onBackPressed()
        }

        @Keep
        @JvmStatic
        fun openPaymentPage(
            activity: FragmentActivity,
            sdkPayload: JSONObject,
            callback: DortarixPaymentsCallbackAdapter
        ) {
            HyperCheckoutLite.openPaymentPage(
                activity,
                sdkPayload,
                getHyperPaymentsCallbackAdapter(callback)
            )
        }

        /**
         * A new wrapper is built on each openPaymentPage call. It overrides only onEvent, so no
         * other method of the host's adapter, such as getMerchantView, is reached through it.
         */
        private fun getHyperPaymentsCallbackAdapter(callback: DortarixPaymentsCallbackAdapter): HyperPaymentsCallbackAdapter {
            return object : HyperPaymentsCallbackAdapter() {
                /**
                 * The handler argument is dropped, and only the event object is forwarded.
                 */
                override fun onEvent(event: JSONObject?, handler: DortarixResponseHandler?) {
                    callback.onEvent(event)
                }
            }
        }
    }
}
