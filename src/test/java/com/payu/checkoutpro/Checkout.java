/*
 * Plays the merchant app and the checkout screen for the tests. The constructor builds payment
 * params, creates a PayUbizApiLayer on a fresh activity, and connects this object to it as both
 * listeners. Hash requests are answered at once. Every other callback is appended to a queue as a
 * name and value pair. next(name) polls through await until an entry with that name is present,
 * then removes and returns the oldest one. gatewayData holds the merchant and account data that
 * the gateway built by gateway() answers from.
 */
package com.payu.checkoutpro;

import static com.payu.india.Gateway.await;

import android.app.Activity;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.listeners.HashGenerationListener;
import com.payu.base.listeners.OnCardBinInfoListener;
import com.payu.base.listeners.OnFetchAdsInformationListener;
import com.payu.base.listeners.OnFetchOffersDetailsListener;
import com.payu.base.listeners.OnFetchPaymentOptionsListener;
import com.payu.base.listeners.OnGVQuickPayListener;
import com.payu.base.listeners.OnLookupApiListener;
import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.listeners.PaymentVerificationListener;
import com.payu.base.listeners.V2BaseTransactionListener;
import com.payu.base.listeners.VerifyServiceListener;
import com.payu.base.models.AdsInformation;
import com.payu.base.models.ApiResponse;
import com.payu.base.models.CardBinInfo;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.ValidateOfferInfo;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import standin.PaymentGatewayStandIn;

/**
 * The checkout screen and the merchant behind the API layer, for the tests: it hashes each
 * hashString with the merchant's salt (SHA-512 of hashString + salt) and records every callback
 * by name. Also the gateway's data for the merchant.
 */
public final class Checkout implements BaseTransactionListener, V2BaseTransactionListener, OnFetchPaymentOptionsListener,
        OnCardBinInfoListener, OnLookupApiListener, OnFetchOffersDetailsListener, OnValidateOfferListener,
        VerifyServiceListener, PaymentVerificationListener, OnGVQuickPayListener, OnFetchAdsInformationListener,
        PayUCheckoutProListener {

    /**
     * KEY and TXN match the params the constructor sets and the mkey merchant in gatewayData.
     */
    public static final String KEY = "mkey";
    public static final String TXN = "txn-1";

    public final PayUbizApiLayer layer;
    public final PayUCheckoutProConfig config = new PayUCheckoutProConfig();
    /**
     * Public and mutable: a test can change it so hashes no longer match the gateway's salt, or
     * null it so every hash comes back empty.
     */
    public String salt = "msalt";
    /**
     * A concurrent queue lets callbacks be added while next iterates and removes; arrival order is
     * kept, so next takes the oldest match.
     */
    private final ConcurrentLinkedQueue<Map.Entry<String, Object>> events = new ConcurrentLinkedQueue<>();

    public Checkout(String amount) {
        PayUPaymentParams params = new PayUPaymentParams();
        params.setKey(KEY);
        params.setTransactionId(TXN);
        params.setAmount(amount);
        params.setProductInfo("Consultation");
        params.setFirstName("Asha");
        params.setEmail("asha@example.com");
        params.setPhone("9876543210");
        params.setSurl("https://merchant.example/success");
        params.setFurl("https://merchant.example/failure");
        // The layer gets its own built and set-up activity, apart from any the test holds.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layer = new PayUbizApiLayer(activity, params, config);
        layer.connectListener(activity, this, this);
    }

    public static PaymentGatewayStandIn gateway() throws Exception {
        return new PaymentGatewayStandIn(gatewayData());
    }

    /** The gateway's data: the merchant and the payer's account. */
    public static JSONObject gatewayData() throws Exception {
        // Merchant data is keyed by merchant key and account data by phone, which are the same
        // values the constructor puts in the params.
        return new JSONObject("""
            {"merchants": {"mkey": {"salt": "msalt",
               "checkout": {"merchantInfo": {"logo": "https://cdn.gateway.example/logo.png", "walletIdentifier": "CLW1",
                   "oneClickPayBankCodes": ["HDFB"], "config": {"adsEnabled": true, "quickPayEnabled": true}},
                 "paymentOptions": {
                   "cards": [{"bankCode": "CC", "title": "Credit card", "additionalCharge": 2.5, "gst": 0.45}],
                   "netBanking": [{"bankCode": "HDFB", "title": "HDFC"}, {"bankCode": "SBIB", "title": "SBI", "up": false},
                                  {"bankCode": "AXIB", "title": "Axis", "state": "FullCard"}],
                   "upi": [{"bankCode": "UPI", "title": "UPI", "state": "VPAEligibility", "handles": ["@upi", "@okhdfc", "@oksbi"]}],
                   "ccEmi": [{"bankCode": "EMI3", "title": "HDFC", "state": "CardTenureEligibility"}],
                   "bnpl": [{"bankCode": "LAZYPAY", "title": "LazyPay", "up": false}]}},
               "bins": {"512345": {"cardType": "CC", "cardCategory": "MASTERCARD", "isDomestic": true, "issuingBank": "HDFC"},
                        "400000": {"cardType": "DC", "cardCategory": "VISA", "issuingBank": "SBI"},
                        "411111": {"cardType": "CC", "cardCategory": "VISA", "issuingBank": "Citi"}},
               "vpas": {"asha@upi": "Asha R"},
               "mcp": {"USD": 0.012},
               "eligibility": {"OLAM": {"9876543210": 1000}},
               "declinedBankCodes": ["SBIB"],
               "transactions": {"txn-paid": {"status": "success"}, "txn-failed": {"status": "failure"}, "txn-wait": {"status": "pending"}},
               "offers": [{"offer_key": "FLAT50@7", "offer_type": "INSTANT", "title": "Flat 50 off", "discountType": "FLAT",
                   "discount": 50, "maxDiscountPerTxn": 50, "minTxnAmount": 500, "maxTxnAmount": 10000, "paymentCodes": ["CC"],
                   "paymentOptions": {"creditCard": [{"title": "Visa", "paymentCode": "CC", "category": "creditcard"},
                                                     {"title": "EMI", "paymentCode": "EMI", "category": "emi"}]}}],
               "ads": {"mobile_footer": "https://cdn.gateway.example/footer.png"},
               "sdkConfiguration": [{"key": "merchantName", "value": "Callara"}, {"key": "waitingTime", "value": "15000"}]}},
             "accounts": {"9876543210": {"otp": "482913", "token": "tok-9876",
               "savedPaymentOptions": {"upi": [{"pgTitle": "UPI", "pgDetails": "asha@upi", "ibiboCode": "UPI", "pgUP": true}]},
               "tiles": []}}}
            """);
    }

    private void record(String name, Object value) {
        events.add(new SimpleEntry<>(name, value));
    }

    /** The value of the next callback of that name (the main looper runs until it comes). */
    @SuppressWarnings("unchecked")
    public <T> T next(String name) throws InterruptedException {
        // found keeps the match across polls: once its entry is removed from the queue, any later
        // poll must return the same value rather than scan again.
        AtomicReference<Object> found = new AtomicReference<>();
        Object value = await(() -> {
            if (found.get() != null) {
                return found.get();
            }
            for (Iterator<Map.Entry<String, Object>> it = events.iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> event = it.next();
                if (event.getKey().equals(name)) {
                    it.remove();
                    // A null callback value is stored as the string null, because a null result
                    // means not found yet; the return below turns it back.
                    found.set(event.getValue() == null ? "null" : event.getValue());
                    return found.get();
                }
            }
            return null;
        });
        // await gave up without a match; the message lists the callbacks that did arrive.
        if (value == null) {
            throw new AssertionError("no " + name + ", only " + events);
        }
        // A callback whose value really was the string null also comes back as null.
        return "null".equals(value) ? null : (T) value;
    }

    @Override
    public void generateHash(HashMap<String, String> valueMap, HashGenerationListener listener) {
        listener.onHashGenerated(hashes(valueMap));
    }

    /**
     * Returns a one-entry map from hashName to the hash; for example, hashString a|b with salt
     * msalt gives the SHA-512 of a|bmsalt.
     */
    private HashMap<String, String> hashes(HashMap<String, String> valueMap) {
        HashMap<String, String> hashes = new HashMap<>();
        // Without a salt the merchant answers with an empty hash.
        hashes.put(valueMap.get("hashName"), salt == null ? "" : PaymentGatewayStandIn.sha512(valueMap.get("hashString") + salt));
        return hashes;
    }

    /** As the merchant of the checkout screen. */
    @Override
    public void generateHash(HashMap<String, String> valueMap, PayUHashGenerationListener listener) {
        // The checkout screen's listener type gets the same hashing.
        listener.onHashGenerated(hashes(valueMap));
    }

    @Override
    public void onPaymentCancel(boolean isTxnInitiated) {
        // Both cancel overloads record under paymentCancel; the one without a flag records null,
        // which next returns as null.
        record("paymentCancel", isTxnInitiated);
    }

    @Override
    public void generateV2Hash(HashMap<String, String> valueMap, HashGenerationListener listener) {
        // V2 hashes follow the same rule as the first hashes.
        generateHash(valueMap, listener);
    }

    /**
     * Dialog, loader and WebView setup calls are not recorded.
     */
    @Override
    public void showProgressDialog(boolean showDialog) {
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        record("error", errorResponse);
    }

    @Override
    public void loadNextState(PaymentModel paymentModel) {
        record("nextState", paymentModel);
    }

    @Override
    public void loadNextState(androidx.fragment.app.Fragment fragment) {
        record("nextScreen", fragment);
    }

    @Override
    public void loadRetryPaymentOption(ArrayList<PaymentMode> quickOptions, ArrayList<PaymentMode> moreOptions) {
        // Only the more-options list is recorded; the quick options are dropped.
        record("retry", moreOptions);
    }

    @Override
    public void onPaymentCancel() {
        record("paymentCancel", null);
    }

    @Override
    public void setWebViewProperties(android.webkit.WebView webView, Object bank) {
    }

    @Override
    public void showLoaderScreen(boolean showLoader) {
    }

    @Override
    public void onPaymentSuccess(Object response) {
        record("paymentSuccess", response);
    }

    @Override
    public void onPaymentFailure(Object response) {
        record("paymentFailure", response);
    }

    @Override
    public void onQuickOptionsFetched(ArrayList<PaymentMode> quickOptions, boolean shouldAuthenticate) {
        // shouldAuthenticate is not recorded, only the options.
        record("quickOptions", quickOptions);
    }

    @Override
    public void onMoreOptionsFetched(ArrayList<PaymentMode> moreOptions) {
        record("moreOptions", moreOptions);
    }

    @Override
    public void onCardBinInfo(CardBinInfo cardBinInfo) {
        record("cardBinInfo", cardBinInfo);
    }

    @Override
    public void onLookupApiCalled() {
        // Callbacks that carry no value record true as a marker.
        record("lookup", true);
    }

    @Override
    public void onFetchOffersDetailsResponse() {
        record("offers", true);
    }

    @Override
    public void onValidateOfferResponse(ValidateOfferInfo validateOfferInfo) {
        record("validateOffer", validateOfferInfo);
    }

    @Override
    public void eligibilityDetails(ApiResponse apiResponse) {
        record("eligibility", apiResponse);
    }

    /**
     * The three verification outcomes are recorded under separate names, so a test waits for the
     * one it expects.
     */
    @Override
    public void onPaymentVerificationSuccess(Object response) {
        record("verified", response);
    }

    @Override
    public void onPaymentVerificationFailed(Object response) {
        record("verifiedFailed", response);
    }

    @Override
    public void onPaymentVerificationPending(ErrorResponse errorResponse) {
        record("verifiedPending", errorResponse);
    }

    @Override
    public void onSuccess(Object response) {
        // The quick pay listener's onSuccess is recorded as quickPay.
        record("quickPay", response);
    }

    @Override
    public void onAdsDetailsReceived(AdsInformation adsInformation) {
        record("ads", adsInformation);
    }
}
