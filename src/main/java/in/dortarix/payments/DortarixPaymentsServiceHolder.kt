/*
 * Wraps one shared DortarixPaymentsServices and forwards initiate, process, prefetch, back-press
 * and termination calls to it using the held activity. The holder registers itself as the
 * callback, so events from the services arrive at its onEvent. From there they go to a shared host
 * callback, or wait in a queue until a callback is registered. The services, the callback and the
 * queue are companion fields, so every holder instance shares them.
 */
package `in`.dortarix.payments

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import java.util.LinkedList
import java.util.Queue

import org.json.JSONException
import org.json.JSONObject

@Keep
class DortarixPaymentsServiceHolder @Keep constructor(
    private var fragmentActivity: FragmentActivity,
    @Keep clientId: String
):DortarixPaymentsCallbackAdapter() {
    companion object {
        var sdkCallback: DortarixPaymentsCallback? = null
        var sdkServices: DortarixPaymentsServices? = null
        // Events received before a callback is set, delivered once one is registered
        var events: Queue<JSONObject?> = LinkedList<JSONObject?>();
    }

    init {
        // Only the first holder creates the services, so the activity and clientId passed to later
        // holders are not used for creation.
        if (sdkServices == null)
            sdkServices = DortarixPaymentsServices(fragmentActivity, clientId)
    }

    /**
     * The primary constructor and init run first, then the callback is stored and any events that
     * arrived earlier are delivered in order.
     */
    @Keep
    constructor(
        @Keep fragmentActivity: FragmentActivity,
        @Keep callback: DortarixPaymentsCallback,
        @Keep clientId: String
    ) : this(fragmentActivity, clientId) {
        sdkCallback = callback
        runQueuedEvents()
    }

    private fun runQueuedEvents() {
        // This stops when the queue is empty or the callback is cleared.
        while (events.peek() != null && sdkCallback != null) {
             events.poll()?.let {
                 sdkCallback?.onEvent(it)
             }
        }
    }

    @Keep
    fun getSdkServices(): DortarixPaymentsServices? {
        return sdkServices
    }

    @Keep
    override fun getMerchantView(
        parent: ViewGroup?,
        viewType: DortarixPaymentsMerchantViewType?
    ): View?  = sdkCallback?.getMerchantView(parent, viewType)

    @Keep
    @Throws(JSONException::class)
    fun initiate(json: JSONObject?) {
        json?.let {
            // Passing this makes the services report events through onEvent below.
            sdkServices?.initiate(fragmentActivity, it, this)
        }
    }

    @Keep
    fun isInitialised(): Boolean? {
        return sdkServices?.isInitialised()
    }

    @Keep
    fun onBackPressed(): Boolean? {
        return sdkServices?.onBackPressed()
    }

    /**
     * Events are queued when there is no callback, but the queue is drained only by the
     * constructor that takes a callback.
     */
    override fun onEvent(event: JSONObject?) {
        sdkCallback?.let {
            it.onEvent(event)
        } ?: run {
            events.add(event)
        }
    }

    @Keep
    fun preFetch(context: Context, payload: JSONObject) {
        DortarixPaymentsServices.preFetch(context, payload)
    }

    @Keep
    @Throws(JSONException::class)
    fun process(viewGroup: ViewGroup?, json: JSONObject?) {
        // The call is skipped silently if either argument is null.
        if(viewGroup != null && json != null)
            sdkServices?.process(fragmentActivity, viewGroup, json)
    }

    @Keep
    @Throws(JSONException::class)
    fun process(json: JSONObject?) {
        json?.let {
            sdkServices?.process(fragmentActivity, json)
        }
    }

    @Keep
    fun resetActivity() {
        sdkServices?.resetActivity(fragmentActivity)
    }

    @Keep
    fun setCallback(callback: DortarixPaymentsCallback) {
        // This replaces the callback for every holder, because the field is shared.
        sdkCallback = callback
    }

    @Keep
    fun terminate() {
        sdkServices?.terminate()
    }
}
