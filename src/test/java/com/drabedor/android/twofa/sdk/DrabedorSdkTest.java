/*
 * Exercises DrabedorSdk against a Robolectric activity and WebView. initialize validates the
 * config, installs a JavascriptBridge named Drabedor2FA_Android, tags the user agent, and stores
 * the config JSON and session id through PreferenceStore. The plain shared preferences are
 * expected to hold the token only in encrypted form. Results the page sends through the bridge
 * reach the callback from initializeWithCallback until a config is refused or cannot be stored.
 * validateConfig is checked one fault at a time for its error codes. A package that marks the
 * device as rooted makes initialize fail and clear what was stored.
 */
package com.drabedor.android.twofa.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.drabedor.android.twofa.exceptions.ConfigException;
import com.drabedor.android.twofa.exceptions.SdkException;
import com.drabedor.android.twofa.model.CustomerInfo;
import com.drabedor.android.twofa.model.DrabedorConfig;
import com.drabedor.android.twofa.model.OrderInfo;
import com.drabedor.android.twofa.model.PartnerInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import drabedor2fa.CallbackManager;
import drabedor2fa.JavascriptBridge;
import drabedor2fa.PreferenceStore;
import drabedor2fa.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class DrabedorSdkTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    /** A config that passes every check. */
    private static DrabedorConfig config(String id, String token, String customerId) {
        CustomerInfo customer = new CustomerInfo();
        customer.setFirstName("Asha");
        customer.setLastName("");
        customer.setEmail("asha@example.com");
        customer.setPhone(" +919876543210 ");
        OrderInfo order = new OrderInfo();
        order.setOrderId("order-1");
        order.setOrderAmount("499.00");
        DrabedorConfig config = DrabedorConfig.create(id, token, customerId, new PartnerInfo("m-1", "Shop", null), customer);
        config.setOrderInfo(order);
        return config;
    }

    private static DrabedorConfig good() {
        return config("2fa-1", "token-123", "cust-1");
    }

    private String stored(String name) throws Exception {
        return PreferenceStore.getInstance(activity).getString(name);
    }

    @Test
    public void initializePutsTheBridgeOnTheWebViewAndStoresTheConfigEncrypted() throws Exception {
        // The user agent must end with a space, Drabedor2FA/, the SDK version and the platform
        // level in parentheses.
        String tag = " Drabedor2FA/" + DrabedorSdk.getSdkVersion() + " (Android 35)";
        DrabedorSdk sdk = DrabedorSdk.initialize(activity, good(), webView);

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(tag));
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(webView).getJavascriptInterface("Drabedor2FA_Android");
        assertSame(sdk.jsInterface, bridge);
        JSONObject data = new JSONObject(bridge.getConfigData());
        assertEquals("token-123", data.getString("token"));
        assertEquals("production", data.getString("environment"));
        // trim lets the check pass whether or not the stored phone keeps the spaces it was given.
        assertEquals("+919876543210", data.getJSONObject("customerInfo").getString("phone").trim());
        assertEquals("order-1", data.getJSONObject("orderInfo").getString("orderId"));
        assertEquals("Shop", data.getJSONObject("partnerInfo").getString("merchantName"));
        assertEquals(bridge.getConfigData(), stored(SdkUtils.CONFIG));
        assertEquals(sdk.sessionId, stored(SdkUtils.SESSION_ID));
        // The plain preferences file must not contain the token in clear text.
        assertFalse(activity.getSharedPreferences("drabedor2fa_prefs", 0).getAll().toString().contains("token-123"));

        // A second start on the same WebView replaces the bridge and keeps one tag.
        DrabedorSdk again = DrabedorSdk.initialize(activity, good(), webView);
        assertSame(again.jsInterface, shadowOf(webView).getJavascriptInterface("Drabedor2FA_Android"));
        String agent = webView.getSettings().getUserAgentString();
        // Equal first and last positions mean exactly one tag, so a repeated initialize does not
        // append a second.
        assertEquals(agent.indexOf("Drabedor2FA/"), agent.lastIndexOf("Drabedor2FA/"));

        WebView kept = new WebView(activity);
        String own = kept.getSettings().getUserAgentString();
        DrabedorConfig skip = good();
        // With skipUserAgent set, the WebView keeps its own user agent.
        skip.skipUserAgent = true;
        DrabedorSdk.initialize(activity, skip, kept);
        assertEquals(own, kept.getSettings().getUserAgentString());
    }

    @Test
    public void thePagesResultReachesTheCallbackOnlyAfterAGoodStartAndNotOnceTheConfigFails() throws Exception {
        List<SdkResponse> results = new ArrayList<>();
        DrabedorSdk sdk = DrabedorSdk.initializeWithCallback(activity, good(), webView, results::add);
        // The page, as it reports its result: Drabedor2FA_Android.sendResult(200, JSON.stringify(result)).
        JavascriptBridge page = (JavascriptBridge) shadowOf(webView).getJavascriptInterface("Drabedor2FA_Android");
        // Calls the bridge method directly, as the page's script would; the status and JSON text
        // arrive parsed in one SdkResponse.
        page.sendResult(200, "{\"status\": \"ok\"}");
        assertEquals(1, results.size());
        assertEquals(200, results.get(0).getStatusCode());
        assertEquals("ok", results.get(0).getResponseJson().getString("status"));

        DrabedorConfig bad = good();
        bad.customerInfo.phone = "9876543210";
        // Ten digits without a + prefix fail with MK108, and the refused setConfig also drops the
        // callback, so the next result is not delivered.
        ConfigException refused = assertThrows(ConfigException.class, () -> sdk.setConfig(bad));
        assertEquals("MK108", refused.getErrorCode());
        page.sendResult(200, "{}");
        // A failed initializeWithCallback does not install its callback either, so the count stays
        // at one.
        assertThrows(ConfigException.class, () -> DrabedorSdk.initializeWithCallback(activity, bad, webView, results::add));
        page.sendResult(200, "{}");
        assertEquals(1, results.size());

        // Storage without its key: the config is refused and the callback dropped again.
        CallbackManager.getInstance().setResultCallback(results::add);
        // With drabedor2fa_key cleared, storing fails with an SdkException rather than a
        // ConfigException.
        activity.getSharedPreferences("drabedor2fa_key", 0).edit().clear().commit();
        SdkException unstored = assertThrows(SdkException.class, () -> sdk.setConfig(good()));
        assertEquals("Unable to set Drabedor Config Obj", unstored.getMessage());
        page.sendResult(200, "{}");
        assertEquals(1, results.size());
    }

    @Test
    public void validateConfigNamesTheFirstFaultByItsCode() throws Exception {
        // Insertion order is kept; each fault is applied alone to a fresh good config, and the map
        // key is the code expected.
        Map<String, Consumer<DrabedorConfig>> faults = new LinkedHashMap<>();
        faults.put("MK110", c -> c.customerInfo = null);
        faults.put("MK104", c -> c.customerInfo.firstName = "");
        faults.put("MK105", c -> c.customerInfo.lastName = null);
        faults.put("MK106", c -> c.customerInfo.email = null);
        faults.put("MK107", c -> c.customerInfo.phone = "");
        // One digit too many fails the same MK108 check as a missing + prefix.
        faults.put("MK108", c -> c.customerInfo.phone = "+9198765432101");
        faults.put("MK109", c -> c.orderInfo.orderId = "");
        faults.put("MK111", c -> c.partnerInfo.merchantId = null);
        faults.put("MK112", c -> c.partnerInfo.merchantName = "");
        for (Map.Entry<String, Consumer<DrabedorConfig>> fault : faults.entrySet()) {
            DrabedorConfig config = good();
            fault.getValue().accept(config);
            assertEquals(fault.getKey(), assertThrows(ConfigException.class, () -> DrabedorSdk.validateConfig(config)).getErrorCode());
        }
        // A missing order reports MK109, the same code as an empty order id.
        DrabedorConfig noOrder = good();
        noOrder.setOrderInfo(null);
        assertEquals("MK109", assertThrows(ConfigException.class, () -> DrabedorSdk.validateConfig(noOrder)).getErrorCode());
        // A null config gives MK100; an empty id, a null token or an empty customer id give MK101,
        // MK102 and MK103.
        assertEquals("MK100", assertThrows(ConfigException.class, () -> DrabedorSdk.validateConfig(null)).getErrorCode());
        assertEquals("MK101", assertThrows(ConfigException.class, () -> DrabedorSdk.validateConfig(config("", "t", "c"))).getErrorCode());
        assertEquals("MK102", assertThrows(ConfigException.class, () -> DrabedorSdk.validateConfig(config("i", null, "c"))).getErrorCode());
        assertEquals("MK103", assertThrows(ConfigException.class, () -> DrabedorSdk.validateConfig(config("i", "t", ""))).getErrorCode());

        // Partner info is optional: null passes, while a present partner with an empty field fails
        // with MK111 or MK112.
        DrabedorConfig noPartner = good();
        noPartner.setPartnerInfo(null);
        assertTrue(DrabedorSdk.validateConfig(good()));
        assertTrue(DrabedorSdk.validateConfig(noPartner));
    }

    @Test
    public void setConfigRefusesWithoutItsActivityOrBridge() throws Exception {
        // A null config still initializes but stores nothing.
        DrabedorSdk sdk = DrabedorSdk.initialize(activity, null, webView);
        assertNull(stored(SdkUtils.CONFIG));
        sdk.jsInterface = null;
        assertEquals("Drabedor 2FA SDK is not initialized properly", assertThrows(SdkException.class, () -> sdk.setConfig(good())).getMessage());
        // The activity is checked before the bridge: clearing activityRef changes the message even
        // though jsInterface is still null.
        sdk.activityRef.clear();
        assertEquals("Activity instance unavailable", assertThrows(SdkException.class, () -> sdk.setConfig(good())).getMessage());
    }

    @Test
    public void aRootedDeviceIsRefusedAndTheStoredConfigCleared() throws Exception {
        DrabedorSdk.initialize(activity, good(), webView);
        // Once this package is installed, initialize refuses. It wipes the config and session id
        // stored by the earlier call and adds no bridge to the new WebView.
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(activity.getPackageManager()).installPackage(magisk);

        WebView other = new WebView(activity);
        SdkException refused = assertThrows(SdkException.class, () -> DrabedorSdk.initialize(activity, good(), other));
        assertEquals("Device is rooted. Cannot initialize Drabedor 2FA SDK", refused.getMessage());
        assertNull(stored(SdkUtils.CONFIG));
        assertNull(stored(SdkUtils.SESSION_ID));
        assertNull(shadowOf(other).getJavascriptInterface("Drabedor2FA_Android"));
    }
}
