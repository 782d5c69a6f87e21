package drabedor2fa;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drabedor.android.twofa.model.CustomerInfo;
import com.drabedor.android.twofa.model.DrabedorConfig;
import com.drabedor.android.twofa.model.OrderInfo;
import com.drabedor.android.twofa.model.PartnerInfo;
import com.drabedor.android.twofa.sdk.SdkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object the SDK puts on the merchant's WebView as Drabedor2FA_Android: it holds the config
 * the SDK was given, as JSON, for the page to read, and takes the page's result.
 */
public class JavascriptBridge {
    public final Activity activity;
    public final PreferenceStore preferenceStore;
    public final String sessionId;
    public final WebView webView;
    private String configData;

    public JavascriptBridge(Activity activity, PreferenceStore preferenceStore, String sessionId, WebView webView) {
        this.activity = activity;
        this.preferenceStore = preferenceStore;
        this.sessionId = sessionId;
        this.webView = webView;
    }

    /** Takes a config that validateConfig passed. */
    public void setConfig(DrabedorConfig config) {
        CustomerInfo customer = config.getCustomerInfo();
        OrderInfo order = config.getOrderInfo();
        PartnerInfo partner = config.getPartnerInfo();
        try {
            JSONObject data = new JSONObject()
                    .put("id", config.getId())
                    .put("token", config.getToken())
                    .put("merchantCustomerId", config.getMerchantCustomerId())
                    .put("environment", config.getEnvironment())
                    .put("debugMode", config.debugMode)
                    .put("customerInfo", new JSONObject().put("firstName", customer.getFirstName())
                            .put("lastName", customer.getLastName()).put("email", customer.getEmail())
                            .put("phone", customer.getPhone()))
                    .put("orderInfo", new JSONObject().put("orderId", order.getOrderId())
                            .put("orderAmount", order.getOrderAmount()).put("orderCurrency", order.getOrderCurrency()));
            if (partner != null) {
                data.put("partnerInfo", new JSONObject().put("merchantId", partner.getMerchantId())
                        .put("merchantName", partner.getMerchantName()).put("merchantInfo", partner.getMerchantInfo()));
            }
            configData = data.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The config as JSON text, or null before setConfig. */
    @JavascriptInterface
    public String getConfigData() {
        return configData;
    }

    /** The page's result, its status code and JSON, for the merchant's callback. */
    @JavascriptInterface
    public void sendResult(int statusCode, String responseJson) {
        try {
            CallbackManager.getInstance().sendResult(new SdkResponse(statusCode, new JSONObject(responseJson)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
