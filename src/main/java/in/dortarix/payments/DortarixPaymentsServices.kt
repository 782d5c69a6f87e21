/*
 * Wraps a HyperServices instance behind a tenant-aware facade, forwarding lifecycle calls,
 * delegates and payloads to it. Each constructor picks a DortarixPaymentsTenantMap entry, stores
 * it in the shared companion field that tenantParams reads, then builds HyperServices with those
 * params. Every payload sent through initiate or process goes through modifyService, which may
 * prefix its service name and records that in isServiceModified. The callback adapter reads that
 * flag when events come back and strips the prefix before handing the event to the caller's
 * DortarixPaymentsCallback.
 */
package `in`.dortarix.payments

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import java.util.Locale
import org.json.JSONObject

@Keep
class DortarixPaymentsServices {

    /**
     * Every constructor assigns this, because getTenant has an else branch and never returns null.
     * The forwarding methods can therefore use it right after construction without an
     * UninitializedPropertyAccessException.
     */
    private lateinit var hyperServices: HyperServices
    /**
     * Instance state shared by modifyService and the onEvent adapter. It holds the outcome of the
     * most recent payload that had a non-empty service. A later initiate or process with an
     * already prefixed name clears it, and events arriving after that keep their prefix.
     */
    private var isServiceModified: Boolean = false

    /**
     * The tenant name is matched case-insensitively: "jp_global" selects JP_GLOBAL and an unknown
     * name selects DEFAULT. tenantVal is set before HyperServices is built, so tenantParams
     * already answers with this tenant when it is passed in.
     */
    @Keep
    constructor(context: Context, tenant: String, clientId: String) {
        val tenantMapVal: DortarixPaymentsTenantMap? = getTenant(tenant)
        if (tenantMapVal != null) {
            tenantVal = tenantMapVal
            hyperServices = HyperServices(context, tenantParams, clientId)
        }
    }

    /**
     * No tenant name is taken here, so this constructor and the two that follow always select
     * DEFAULT. They reset the shared tenantVal, replacing any tenant chosen by an earlier
     * instance.
     */
    @Keep
    constructor(activity: FragmentActivity, clientId: String) {
        val tenantMapVal: DortarixPaymentsTenantMap? = getTenant()
        if (tenantMapVal != null) {
            tenantVal = tenantMapVal
            // Passes null where the container constructor below passes its ViewGroup.
            hyperServices = HyperServices(activity, null, tenantParams, clientId)
        }
    }

    @Keep
    constructor(activity: FragmentActivity, container: ViewGroup, clientId: String) {
        val tenantMapVal: DortarixPaymentsTenantMap? = getTenant()
        if (tenantMapVal != null) {
            tenantVal = tenantMapVal
            hyperServices = HyperServices(activity, container, tenantParams, clientId)
        }
    }

    @Keep
    constructor(context: Context, clientId: String) {
        val tenantMapVal: DortarixPaymentsTenantMap? = getTenant()
        if (tenantMapVal != null) {
            tenantVal = tenantMapVal
            hyperServices = HyperServices(context, tenantParams, clientId)
        }
    }

    /**
     * Each call builds a new adapter around sdkCallback. The adapter captures this instance, so
     * onEvent checks isServiceModified as it is when the event arrives, not as it was when
     * initiate ran.
     */
    private fun getHyperPaymentsCallback(sdkCallback: DortarixPaymentsCallback): HyperPaymentsCallback {
        return object : HyperPaymentsCallback {
            override fun createDortarixSafeWebViewClient(): WebViewClient? {
                return sdkCallback.createDORTARIXSafeWebViewClient()
            }

            override fun getMerchantView(
                parent: ViewGroup?,
                viewType: MerchantViewType?
            ): View? {
                // Matching is by constant name, so DortarixPaymentsMerchantViewType needs a constant
                // for each MerchantViewType name, or valueOf throws IllegalArgumentException. A
                // null viewType is passed on as null.
                val type = viewType?.name?.let { DortarixPaymentsMerchantViewType.valueOf(it) }
                return sdkCallback.getMerchantView(parent, type)
            }

            /**
             * data is edited in place, so the caller's callback receives the same JSONObject with
             * its service rewritten.
             */
            override fun onEvent(data: JSONObject?, handler: DortarixResponseHandler?) {
                // Strip the namespace prefix that modifyService added before handing the event back
                if (isServiceModified && data != null && data.has("service")) {
                  var service = data.optString("service","")
                  if(service.startsWith("in.dortarix")){
                      // Every occurrence of "in.dortarix." is removed, so "in.dortarix.payment" goes
                      // back to "payment".
                      service = service.replace("in.dortarix.", "")
                  }
                  data.put("service", service)
                }
                sdkCallback.onEvent(data)
            }

            override fun onStartWaitingDialogCreated(parent: View?) {
                sdkCallback.onStartWaitingDialogCreated(parent)
            }

        }
    }
    
    /**
     * Locale.ROOT keeps the upper-casing independent of the device locale, so "Dortarix" becomes
     * "DORTARIX" and matches even under a Turkish locale, where "i" would otherwise upper-case to
     * a dotted capital.
     */
    private fun getTenant(tenantName : String = ""): DortarixPaymentsTenantMap? {
        return when (tenantName.toUpperCase(Locale.ROOT)) {
            "DORTARIX" -> DortarixPaymentsTenantMap.DORTARIX
            "JP_GLOBAL" -> DortarixPaymentsTenantMap.JP_GLOBAL
            else -> DortarixPaymentsTenantMap.DEFAULT
        }
    }

    /**
     * These lifecycle hooks forward directly to HyperServices with no tenant or payload handling.
     */
    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hyperServices.onActivityResult(requestCode, resultCode, data)
    }

    @Keep
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        hyperServices.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    @Keep
    fun onBackPressed(): Boolean {
        return hyperServices.onBackPressed()
    }

    @Keep
    fun isInitialised(): Boolean = hyperServices.isInitialised()

    // Prefixes a bare service name with the in.dortarix namespace
    private fun modifyService(payload: JSONObject): JSONObject {
        // Edits the caller's payload in place and returns the same object. For example, "payment"
        // becomes "in.dortarix.payment", while an already prefixed name is left alone and clears the
        // flag.
        if(payload.has("service")){
            val service = payload.optString("service","")
            if(service!="") {
                if (!service.startsWith("in.dortarix")) {
                    isServiceModified = true
                    payload.put("service", "in.dortarix.$service")
                } else {
                    isServiceModified = false
                }
            }
        }
        return payload
    }

    /**
     * The payload is rewritten by modifyService before HyperServices sees it, and a fresh callback
     * adapter is created for this call.
     */
    @Keep
    fun initiate(
        payload: JSONObject,
        sdkCallback: DortarixPaymentsCallback
    ) {
        hyperServices.initiate(modifyService(payload), getHyperPaymentsCallback(sdkCallback))
    }


    @Keep
    fun initiate(
        activity: FragmentActivity,
        payload: JSONObject,
        sdkCallback: DortarixPaymentsCallback
    ) {
        hyperServices.initiate(activity, modifyService(payload), getHyperPaymentsCallback(sdkCallback))
    }

    @Keep
    fun initiate(
        activity: FragmentActivity,
        container: ViewGroup,
        payload: JSONObject,
        sdkCallback: DortarixPaymentsCallback
    ) {
        hyperServices.initiate(
            activity,
            container,
            modifyService(payload),
            getHyperPaymentsCallback(sdkCallback)
        )
    }

    /**
     * process also runs modifyService, so a process call can change isServiceModified and affect
     * how events from an earlier initiate are rewritten.
     */
    @Keep
    fun process(payload: JSONObject) {
        hyperServices.process(modifyService(payload))
    }

    @Keep
    fun process(activity: FragmentActivity, payload: JSONObject) {
        hyperServices.process(activity, modifyService(payload))
    }

    @Keep
    fun process(activity: FragmentActivity, container: ViewGroup, payload: JSONObject) {
        hyperServices.process(activity, container, modifyService(payload))
    }

    @Keep
    fun terminate() {
        hyperServices.terminate()
    }

    /**
     * This payload goes to HyperServices as given, without modifyService, and isServiceModified
     * keeps its previous value.
     */
    @Keep
    fun terminate(payload: JSONObject) {
        hyperServices.terminate(payload)
    }

    @Keep
    fun resetActivity(activity: FragmentActivity) {
        hyperServices.resetActivity(activity)
    }

    /**
     * Delegate setters forward unchanged to HyperServices.
     */
    @Keep
    fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
        hyperServices.setIntentSenderDelegate(intentSenderDelegate)
    }

    @Keep
    fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
        hyperServices.setRequestPermissionDelegate(requestPermissionDelegate)
    }

    @Keep
    fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
        hyperServices.setActivityLaunchDelegate(activityLaunchDelegate)
    }

    
    
    companion object {
        /**
         * A single TenantParams object shared by all instances and preFetch. Each getter reads
         * tenantVal at call time rather than copying it, so it reflects the latest constructor's
         * tenant. getBridgeClasses returns a new empty list on every call.
         */
        private val tenantParams: TenantParams = object : TenantParams {
            override fun getTenant(): String {
                return tenantVal.tenant
            }

            override fun getBridgeClasses(): List<Class<out HyperBridge>> {
                return ArrayList()
            }

            override fun getBootLoaderEndpoint(): String {
                return tenantVal.releaseConfigTemplateUrl
            }

            override fun getLogsEndPoint(): JSONObject? {
                return tenantVal.logsEndPoints
            }
        }

        /**
         * Every instance and preFetch share this value. Each constructor overwrites it, so
         * tenantParams sees the tenant of whichever instance was constructed last. Before any
         * constructor has run it is the DEFAULT tenant, which getTenant gives for no name.
         */
        private var tenantVal : DortarixPaymentsTenantMap = DortarixPaymentsTenantMap.DEFAULT

        @Keep
        @JvmStatic
        fun preFetch(
            context: Context,
            payload: JSONObject
        ) {
            // tenantParams takes its values from the tenant of the last constructed instance, or
            // DEFAULT when none was constructed yet.
            HyperServices.preFetch(context, payload, tenantParams)
        }

        /**
         * Needs no instance or tenant, since it only forwards the context to
         * HyperServices.getVersions.
         */
        @Keep
        @JvmStatic
        fun getVersions(context: Context): JSONObject {
            return HyperServices.getVersions(context)
        }
    }
}
