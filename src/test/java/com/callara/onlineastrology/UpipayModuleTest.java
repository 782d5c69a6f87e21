/*
 * Drives UpipayModule.openUpiIntent under Robolectric and checks how the promise settles. It
 * covers each activity result, the 30-second timeout, a return from background, and each error
 * code. A fresh AppHost is built before each test and the module is fetched from its context.
 * Outcomes are read from a RecordingPromise. Timed outcomes are observed by advancing the main
 * looper clock.
 */
package com.callara.onlineastrology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpipayModuleTest {
    /**
     * The payment link given to every open; the started intent must carry it unchanged as its
     * data.
     */
    private static final String URL = "upi://pay?pa=astro@bank&am=10";

    private AppHost host;
    private UpipayModule upipay;

    @Before
    public void startApp() {
        host = new AppHost();
        upipay = host.context.getNativeModule(UpipayModule.class);
    }

    /**
     * Registers an activity that answers ACTION_VIEW with the default category and the upi scheme,
     * so intent resolution finds an app; without this call, open rejects with NO_APP, as the
     * errors test shows.
     */
    private void installUpiApp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName("com.upi.bank", "com.upi.bank.Pay");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        pm.addIntentFilterForActivity(app, filter);
    }

    private RecordingPromise open() {
        RecordingPromise promise = new RecordingPromise();
        upipay.openUpiIntent(URL, promise);
        return promise;
    }

    /**
     * Resolved values are ReadableMaps; toHashMap turns them into plain maps so they compare with
     * Map.of.
     */
    private static Map<String, Object> result(RecordingPromise promise) {
        return ((ReadableMap) promise.value).toHashMap();
    }

    @Test
    public void paymentResultOkResolvesSuccessWithTheRawResponse() {
        installUpiApp();
        RecordingPromise promise = open();
        // The module starts the app for a result with request code 1001, and receiveResult needs
        // that same started intent to route the answer back to it.
        IntentForResult started = shadowOf(host.activity()).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(URL, started.intent.getDataString());

        // On RESULT_OK the response extra is passed through untouched as raw, beside status
        // success.
        shadowOf(host.activity()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&Status=SUCCESS"));
        assertEquals(Map.of("status", "success", "raw", "txnId=T1&Status=SUCCESS"), result(promise));

        // The timeout was cleared with the result, so nothing settles the promise again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // settled counts every resolve and reject, so a late timeout would make it 2.
        assertEquals(1, promise.settled);
    }

    @Test
    public void cancelAndOtherResultCodes() {
        installUpiApp();
        RecordingPromise cancelled = open();
        shadowOf(host.activity()).receiveResult(
                shadowOf(host.activity()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", result(cancelled).get("status"));

        RecordingPromise other = open();
        shadowOf(host.activity()).receiveResult(
                shadowOf(host.activity()).getNextStartedActivityForResult().intent, 7, null);
        // Any code other than OK or CANCELED, here 7, resolves pending with a fixed message.
        assertEquals(Map.of("status", "pending", "message", "Payment initiated, please check status"), result(other));
    }

    @Test
    public void timeoutAndReturnFromBackgroundResolvePending() {
        installUpiApp();
        RecordingPromise timedOut = open();
        // Nothing settles after 29 seconds; one more second reaches 30 and the timeout resolves
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, timedOut.settled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("pending", result(timedOut).get("status"));

        RecordingPromise resumed = open();
        // Pausing and resuming while the payment is open resolves pending within a second of the
        // resume.
        host.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("pending", result(resumed).get("status"));
    }

    @Test
    public void errors() {
        // No app is registered yet, so the first open rejects with NO_APP.
        RecordingPromise noApp = open();
        assertEquals("NO_APP", noApp.code);

        installUpiApp();
        RecordingPromise running = open();
        // A second open while the first is unsettled rejects IN_PROGRESS; the first stays open
        // until destroy rejects it with DESTROYED.
        RecordingPromise second = open();
        assertEquals("IN_PROGRESS", second.code);

        host.controller.pause().stop().destroy();
        assertEquals("DESTROYED", running.code);
        // After destroy the module has no activity, so a new open rejects with NO_ACTIVITY.
        RecordingPromise noActivity = open();
        assertEquals("NO_ACTIVITY", noActivity.code);
    }
}
