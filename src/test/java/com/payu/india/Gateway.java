/*
 * Shared fixtures for the com.payu.india tests. They provide the merchant key, salt and mobile
 * number that match the gateway data, a SigningListener that signs the way the merchant would, and
 * a wait that runs Robolectric's main looper until an asynchronous result appears. Tests build a
 * gateway from standIn, sign with merchant, and read results through await.
 */
package com.payu.india;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.payu.india.Interfaces.SigningListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.function.Supplier;

import standin.PaymentGatewayStandIn;

/** Test merchant data for the gateway stand-in, a merchant that signs with its salt, and waiting. */
public final class Gateway {

    /**
     * These three constants must match the merchant key, its salt and the account number in the
     * standIn JSON, or signed calls and OTP calls are refused.
     */
    public static final String KEY = "mkey";
    public static final String SALT = "msalt";
    public static final String MOBILE = "9876543210";

    public static PaymentGatewayStandIn standIn() throws Exception {
        // One merchant with two offers and one ads source, plus one account with an OTP, a token,
        // two saved options and two tiles. The tests' expected offers, discounts and tiles follow
        // from these values. Each call returns a new gateway.
        return new PaymentGatewayStandIn(new JSONObject("""
            {"merchants": {"mkey": {"salt": "msalt", "mid": "M-1",
                "offers": [
                  {"offer_key": "FLAT50@7", "offer_type": "INSTANT", "title": "Flat 50 off", "discountType": "FLAT",
                   "discount": 50, "maxDiscountPerTxn": 50, "minTxnAmount": 500, "maxTxnAmount": 10000,
                   "status": "ACTIVE", "paymentCodes": ["CC"]},
                  {"offer_key": "TENPC@9", "offer_type": "CASHBACK", "title": "10% back", "discountType": "PERCENTAGE",
                   "offerPercentage": "10", "maxDiscountPerTxn": 100, "minTxnAmount": 100, "maxTxnAmount": 5000,
                   "status": "ACTIVE", "isNce": true}],
                "ads": {"mobile_footer": "https://cdn.gateway.example/footer.png"}}},
             "accounts": {"9876543210": {"otp": "482913", "token": "tok-9876",
                "savedPaymentOptions": {
                  "cc": [{"pgId": 7, "pgTitle": "HDFC Credit", "pgDetails": "XXXX1111", "ibiboCode": "CC", "pgUP": true}],
                  "upi": [{"pgId": 9, "pgTitle": "UPI", "pgDetails": "a@upi", "ibiboCode": "UPI", "pgUP": false}]},
                "tiles": [
                  {"paymentMode": "CASHCARD", "ibiboCode": "PAYTM", "title": "Paytm", "eligibleAmount": "1000"},
                  {"paymentMode": "BNPL", "ibiboCode": "LAZYPAY", "title": "LazyPay", "eligibleAmount": "5000"}]}}}
            """));
    }

    /** A merchant that signs the signing string with the given salt and answers for the command. */
    public static SigningListener merchant(String command, String salt) {
        // Signs with SHA-512 over signing_string followed by the salt and stores the result under
        // the command name. A salt other than SALT gives a hash the gateway refuses.
        return (params, callback) -> {
            HashMap<String, String> signatures = new HashMap<>();
            signatures.put(command, PaymentGatewayStandIn.sha512(params.get("signing_string") + salt));
            callback.onSignatureGenerated(signatures);
        };
    }

    /** Runs the main looper until the value is there (listeners are called on the main thread). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // The deadline is 10 seconds. Each pass runs whatever is queued on the main looper and
        // then sleeps 10 ms. If the deadline passes, the last value.get(), possibly null, is
        // returned, so the supplier must be safe to call many times.
        long end = System.currentTimeMillis() + 10_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    private Gateway() {
    }
}
