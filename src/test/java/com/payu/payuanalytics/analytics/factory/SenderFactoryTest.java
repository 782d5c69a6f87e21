/*
 * Tests SenderFactory: which AnalyticsSender subclass and endpoint each SenderType yields for
 * production and test configs, and when it returns null instead. It also checks that each sender
 * delivers its logged events to AnalyticsStandIn with its own command or headers. Finally, it
 * checks that the crash handler present after an EventBuffer is built merges held events into the
 * buffer file. Delivery is asynchronous, so it is checked by polling with a 20 s deadline.
 */
package com.payu.payuanalytics.analytics.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.payu.payuanalytics.analytics.manager.AppContextHolder;
import com.payu.payuanalytics.analytics.manager.EventBuffer;
import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsSender;
import com.payu.payuanalytics.analytics.model.CleverTapSender;
import com.payu.payuanalytics.analytics.model.PayuAnalyticsSender;
import com.payu.payuanalytics.analytics.model.PayuDeviceAnalyticsSender;
import com.payu.payuanalytics.analytics.model.SenderType;
import com.payu.payuanalytics.analytics.utils.FileKeyValueStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.AnalyticsStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SenderFactoryTest {

    private static final String PATH = "/merchant/MobileAnalytics";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createSenderPicksTheSenderAndEndpointPerTypeOncePerKey() {
        // Without a config the factory uses production endpoints.
        SenderFactory plain = new SenderFactory(context);
        AnalyticsSender payu = plain.createSender(SenderType.PAYU_ANALYTICS);
        assertTrue(payu instanceof PayuAnalyticsSender);
        assertEquals("https://info.analytics.example" + PATH, payu.getUrl());
        // A second PAYU_ANALYTICS sender from the same factory is refused with null.
        assertNull(plain.createSender(SenderType.PAYU_ANALYTICS));
        assertTrue(plain.createSender(SenderType.PAYU_DEVICE_ANALYTICS) instanceof PayuDeviceAnalyticsSender);
        // CLEVERTAP yields null when no CleverTap account is configured.
        assertNull(plain.createSender(SenderType.CLEVERTAP));

        AnalyticsConfig config = new AnalyticsConfig();
        config.setProduction(false);
        config.setCleverTapAccountId("acc");
        SenderFactory test = new SenderFactory(context, config);
        // setProduction(false) moves only PAYU_ANALYTICS to the test host; the device sender keeps
        // the production host.
        assertEquals("https://mobiletest.analytics.example" + PATH, test.createSender(SenderType.PAYU_ANALYTICS).getUrl());
        assertEquals("https://info.analytics.example" + PATH, test.createSender(SenderType.PAYU_DEVICE_ANALYTICS).getUrl());
        // An account id without a token still yields no CleverTap sender.
        assertNull(test.createSender(SenderType.CLEVERTAP));
        config.setCleverTapToken("token");
        // The token is set after the factory was built, so the factory reads the config object
        // when createSender runs.
        AnalyticsSender cleverTap = test.createSender(SenderType.CLEVERTAP);
        assertTrue(cleverTap instanceof CleverTapSender);
        assertEquals("https://in.api.clevertap.com/1/upload", cleverTap.getUrl());
    }

    @Test
    public void eachSenderDeliversItsEventsToItsEndpoint() throws Exception {
        try (AnalyticsStandIn standIn = new AnalyticsStandIn()) {
            AnalyticsConfig config = new AnalyticsConfig();
            config.setKey("merchant1");
            config.setProduction(false);
            config.setCleverTapAccountId("acc");
            config.setCleverTapToken("token");
            SenderFactory factory = new SenderFactory(context, config);
            PayuAnalyticsSender payu = (PayuAnalyticsSender) factory.createSender(SenderType.PAYU_ANALYTICS);
            PayuDeviceAnalyticsSender device = (PayuDeviceAnalyticsSender) factory.createSender(SenderType.PAYU_DEVICE_ANALYTICS);
            CleverTapSender cleverTap = (CleverTapSender) factory.createSender(SenderType.CLEVERTAP);

            // Events are logged as JSON strings, and each sender posts them to its own endpoint
            // later.
            payu.log("{\"event_key\":\"payment_option\",\"event_value\":\"ola_money\"}");
            device.log("{\"txnid\":\"t1\",\"device_model\":\"m\"}");
            cleverTap.log("{\"evtName\":\"challenge\",\"type\":\"event\"}");
            payu.log("{\"event_key\":\"eligibility_status\",\"event_value\":\"1\"}");

            long deadline = System.currentTimeMillis() + 20000;
            // The loop waits until both payu events, the device event and the CleverTap event have
            // arrived, or until 20 s have passed. The assertions after it then show what is
            // missing.
            while (System.currentTimeMillis() < deadline && (standIn.events("mobiletest.analytics.example", PATH).size() < 2
                    || standIn.events("info.analytics.example", PATH).isEmpty()
                    || standIn.events("in.api.clevertap.com", "/1/upload").isEmpty())) {
                Thread.sleep(100);
            }

            List<JSONObject> events = standIn.events("mobiletest.analytics.example", PATH);
            // The two events are stored by separate executors, so their order is not fixed.
            Set<String> keys = new HashSet<>();
            for (JSONObject e : events) keys.add(e.getString("event_key"));
            assertEquals(Set.of("payment_option", "eligibility_status"), keys);
            // The payu sender posts a form body whose command is EventAnalytics, and the device
            // sender uses DeviceAnalytics.
            assertTrue(standIn.requests("mobiletest.analytics.example", PATH).get(0).body.startsWith("command=EventAnalytics&"));

            assertEquals("t1", standIn.events("info.analytics.example", PATH).get(0).getString("txnid"));
            assertTrue(standIn.requests("info.analytics.example", PATH).get(0).body.startsWith("command=DeviceAnalytics&"));

            assertEquals("challenge", standIn.events("in.api.clevertap.com", "/1/upload").get(0).getString("evtName"));
            StandInServer.Request upload = standIn.requests("in.api.clevertap.com", "/1/upload").get(0);
            // The CleverTap upload is authenticated by the account id and token sent as request
            // headers.
            assertEquals("acc", upload.header("X-CleverTap-Account-Id"));
            assertEquals("token", upload.header("X-CleverTap-Passcode"));
        }
    }

    @Test
    public void aCrashAddsTheStoredEventsToThoseTheBufferFileHolds() throws Exception {
        AnalyticsConfig config = new AnalyticsConfig();
        config.setKey("crash1");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing the default handler means the handler invoked below can only be one set while
        // the next line builds the EventBuffer. It is restored in finally so other tests keep
        // their handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        new EventBuffer(new SenderFactory(context, config).createSender(SenderType.PAYU_ANALYTICS));
        Context app = AppContextHolder.INSTANCE.getContext();
        // The buffer file name ends with the config key crash1, which keeps this test's file apart
        // from other keys' files.
        try (OutputStream file = app.openFileOutput("payu_analytics_eventscrash1", Context.MODE_PRIVATE)) {
            file.write("[{\"event_key\":\"saved\"}]".getBytes());
        }
        // This stores the "held" events under the same key suffix in the store named after the
        // buffer file.
        new FileKeyValueStore("payu_analytics_eventscrash1").putString("analytics_buffer_keycrash1", "[{\"event_key\":\"held\"}]");
        try {
            // Calling the handler directly on the current thread acts out a crash without ending
            // the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The file ends up as one JSON array, with the events already saved in the file first and
        // the held ones appended.
        assertEquals("[{\"event_key\":\"saved\"},{\"event_key\":\"held\"}]",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "payu_analytics_eventscrash1").toPath())));
    }
}
