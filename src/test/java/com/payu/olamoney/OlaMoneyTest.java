/*
 * Robolectric tests that call OlaMoney.checkForPaymentAvailability and check two things: the
 * outcome passed to the shared callback, and the analytics events that AnalyticsStandIn records.
 * The callback writes each outcome into the atomic result. Tests read it with Gateway.await, or
 * with getAndSet(null) when the outcome is already set on return. They reset it to null before any
 * call whose outcome they check. params and payment build requests hashed with the merchant salt
 * that gateway() configures. events and kinds wait for the analytics senders, then reduce what
 * they delivered to one event per kind. The last test posts a built payment over HttpURLConnection
 * while a StandInServer serves gateway().
 */
package com.payu.olamoney;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.PayUOlaMoneyParams;
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams;
import com.payu.paymentparamhelper.HashBuilder;
import com.payu.paymentparamhelper.HashType;
import com.payu.paymentparamhelper.PaymentParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import standin.AnalyticsStandIn;
import standin.PaymentGatewayStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OlaMoneyTest {

    /**
     * ANALYTICS and PATH are the host and path under which AnalyticsStandIn is queried for events.
     * SenderFactoryTest expects the PAYU_ANALYTICS sender of a production config to use the same
     * host and path.
     */
    private static final String ANALYTICS = "info.analytics.example";
    private static final String PATH = "/merchant/MobileAnalytics";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity
     * and its own result.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * null means that no outcome has arrived yet. A value left over from an earlier call would be
     * read as the new outcome, so tests clear it first.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final OlaMoneyCallback callback = new OlaMoneyCallback() {
        @Override
        public void onPaymentInitialisationFailure(int errorCode, String errorMsg) {
            // Failures are stored as "code message", for example "100 Not eligible for OLAM", so
            // one string comparison checks both parts.
            result.set(errorCode + " " + errorMsg);
        }

        @Override
        public void onPaymentInitialisationSuccess() {
            result.set("success");
        }
    };

    /** The gateway knows merchant mkey, whose OlaMoney limit for 9876543210 is 1000. */
    private static PaymentGatewayStandIn gateway() throws Exception {
        // The salt msalt configured here is the one params and payment hash with. A request hashed
        // with any other salt carries a different digest.
        return new PaymentGatewayStandIn(new JSONObject(
                "{\"merchants\": {\"mkey\": {\"salt\": \"msalt\", \"eligibility\": {\"OLAM\": {\"9876543210\": 1000}}}}}"));
    }

    /** The params as EligibilityRequest fills them, hashed by the merchant over key|command|var1|salt. */
    private static PayUOlaMoneyParams params(String amount, String salt) {
        PayUOlaMoneyParams params = new PayUOlaMoneyParams();
        params.setMobile("9876543210");
        params.setFirstName("Asha");
        params.setTxnId("txn1");
        params.setMerchantKey("mkey");
        params.setAmount(amount);
        // The digest covers this exact text, field order and empty email and last_name included.
        // Changing any value, the order or the salt changes the hash.
        params.setHash(PaymentGatewayStandIn.sha512("mkey|get_eligible_payment_options|{\"amount\":\"" + amount
                + "\",\"txnid\":\"txn1\",\"mobile_number\":\"9876543210\",\"first_name\":\"Asha\",\"bankCode\":\"OLAM\","
                + "\"email\":\"\",\"last_name\":\"\"}|" + salt));
        return params;
    }

    /**
     * The kinds of analytics event (the device, or each event_key) sent for txn1, once the expected
     * number arrived (each sender flushes after about 1 s). The buffers are shared by the whole test
     * run, so another test's events or a repeat of an earlier call's may arrive too.
     */
    private static List<JSONObject> events(AnalyticsStandIn standIn, int expected) throws Exception {
        // The loop polls every 100 ms for up to 20 s because senders deliver asynchronously. If
        // too few kinds arrive, or more than expected, the assertion reports the count actually
        // seen.
        long deadline = System.currentTimeMillis() + 20000;
        while (kinds(standIn).size() < expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        List<JSONObject> events = new ArrayList<>(kinds(standIn).values());
        assertEquals(expected, events.size());
        return events;
    }

    private static Map<String, JSONObject> kinds(AnalyticsStandIn standIn) throws Exception {
        Map<String, JSONObject> kinds = new LinkedHashMap<>();
        for (JSONObject event : standIn.events(ANALYTICS, PATH)) {
            if ("txn1".equals(event.optString("txnid"))) {
                // An event without event_key counts as the kind "device". putIfAbsent keeps the
                // first event of each kind, so a repeat collapses into the kind already seen.
                kinds.putIfAbsent(event.optString("event_key", "device"), event);
            }
        }
        return kinds;
    }

    /** An OlaMoney payment as a merchant builds it, without udfs. */
    private static PaymentParams payment(String txnId) {
        PaymentParams payment = new PaymentParams();
        payment.setKey("mkey");
        payment.setTxnId(txnId);
        payment.setAmount("500.00");
        payment.setProductInfo("reading");
        payment.setFirstName("Asha");
        payment.setEmail("asha@mail.example");
        payment.setSurl("https://shop.example/ok");
        payment.setFurl("https://shop.example/fail");
        payment.setPhone("9876543210");
        return payment;
    }

    @Test
    public void checkForPaymentAvailabilityPostsTheEligibilityCheckAndSendsItsAnalytics() throws Exception {
        try (AnalyticsStandIn standIn = new AnalyticsStandIn(gateway())) {
            // A success outcome followed by three kinds of event: the device event, payment_option
            // and eligibility_status.
            new OlaMoney().checkForPaymentAvailability(activity, callback, params("500.00", "msalt"));
            assertEquals("success", await(result::get));

            List<JSONObject> events = events(standIn, 3);
            JSONObject device = events.stream().filter(e -> e.has("device_model")).findFirst().orElseThrow();
            assertEquals("txn1", device.getString("txnid"));
            JSONObject option = events.stream().filter(e -> "payment_option".equals(e.optString("event_key"))).findFirst().orElseThrow();
            assertEquals("ola_money", option.getString("event_value"));
            assertEquals("mkey", option.getString("merchant_key"));
            JSONObject status = events.stream().filter(e -> "eligibility_status".equals(e.optString("event_key"))).findFirst().orElseThrow();
            // event_value of the eligibility event is URL-encoded JSON. Once decoded and parsed,
            // its status is 1 for this amount of 500.00, which is under the limit.
            assertEquals(1, new JSONObject(URLDecoder.decode(status.getString("event_value"), "UTF-8")).getInt("status"));
        }
    }

    @Test
    public void refusesMissingParamsAndReportsTheGatewaysFailuresAndBadAnswers() throws Exception {
        OlaMoney olaMoney = new OlaMoney();
        // A null callback is refused with an exception rather than reported, since there is
        // nothing to report to.
        assertThrows(IllegalStateException.class, () -> olaMoney.checkForPaymentAvailability(activity, null, params("5", "msalt")));
        PayUOlaMoneyParams noHash = params("5", "msalt");
        noHash.setHash(null);
        olaMoney.checkForPaymentAvailability(activity, callback, noHash);
        // Because no await is used, the missing-hash failure must already be set when
        // checkForPaymentAvailability returns. getAndSet also clears it for the next check.
        assertEquals("100 Mandatory params are missing. Please check again!", result.getAndSet(null));

        try (AnalyticsStandIn standIn = new AnalyticsStandIn(gateway())) {
            // Over the account's limit: the gateway's message comes back with code 100.
            olaMoney.checkForPaymentAvailability(activity, callback, params("1500.00", "msalt"));
            assertEquals("100 Not eligible for OLAM", await(result::get));
            // A refused amount still produces the same three kinds of event as a successful check.
            events(standIn, 3);
        }
        // An answer that is no JSON (a proxy's error page): code 101.
        result.set(null);
        // Every request to this instance gets a 502 response with an HTML body.
        try (AnalyticsStandIn standIn = new AnalyticsStandIn(request -> new StandInServer.Response(502, "text/html", "<html>Bad Gateway</html>"))) {
            olaMoney.checkForPaymentAvailability(activity, callback, params("500.00", "msalt"));
            assertEquals("101 Something Went Wrong!", await(result::get));
            // A non-JSON answer yields one kind of event fewer than a gateway answer does.
            events(standIn, 2);
        }

        PaymentParams payment = payment("txn1");
        payment.setHash("H");
        payment.setSdkPlatformData("[{\"name\":\"checkoutpro\"}]");
        // getPaymentPostData appends the module's own platform entry to the JSON array from
        // sdkPlatformData. The whole array is URL-encoded as the sdk_platform value.
        assertTrue(new PayUOlaMoneyPaymentParams().getPaymentPostData(payment).getPostData().contains("&sdk_platform="
                + URLEncoder.encode("[{\"name\":\"checkoutpro\"},{\"platform\":\"android\",\"name\":\"olamoney\",\"version\":\"1.2.4\"}]", "UTF-8")));

        // No web service URL (the app's own package info cannot be read): code 101, not silence.
        result.set(null);
        // Removing the app's own package makes reading its package info fail inside
        // checkForPaymentAvailability.
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        olaMoney.checkForPaymentAvailability(activity, callback, params("500.00", "msalt"));
        // The failure is read without waiting, so it is reported before the call returns.
        assertEquals("101 Something Went Wrong!", result.getAndSet(null));
    }

    @Test
    public void aPaymentWithTheUdfsUnsetIsHashedAsTheGatewayReadsItsPost() throws Exception {
        PaymentParams payment = payment("txn2");
        // With udfs unset, hashString carries empty udf fields, and every field ends in '|'.
        // Appending "msalt" therefore gives key|txn2|…|msalt directly.
        Map<String, String> hash = new HashBuilder().buildHashParams(HashType.PaymentHash, payment);
        payment.setHash(PaymentGatewayStandIn.sha512(hash.get("hashString") + "msalt"));
        String post = new PayUOlaMoneyPaymentParams().getPaymentPostData(payment).getPostData();

        // The try-with-resources block keeps the server answering only for the post below and
        // closes it afterwards.
        try (StandInServer ignored = new StandInServer(gateway())) {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://sandbox.gateway.example/_payment").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(post.getBytes("UTF-8"));
            }
            // The "\\A" delimiter makes the Scanner return the whole response body as a single
            // token.
            JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            // A success status shows that the posted fields and the hash built from HashBuilder's
            // string agree.
            assertEquals("success", answer.getString("status"));
        }
    }
}
