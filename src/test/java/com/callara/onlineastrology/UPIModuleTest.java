package com.callara.onlineastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UPIModuleTest {

    @Test
    public void getUPIAppsListsTheAppsThatHandleUpiPay() {
        AppHost host = new AppHost();
        UPIModule upi = host.context.getNativeModule(UPIModule.class);
        RecordingPromise none = new RecordingPromise();
        // With no resolvers registered, the promise resolves with an empty array rather than
        // rejecting.
        upi.getUPIApps(none);
        assertEquals(Collections.emptyList(), ((ReadableArray) none.value).toArrayList());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.upi.bank";
        info.activityInfo.name = "com.upi.bank.Pay";
        info.nonLocalizedLabel = "Bank UPI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), info);
        RecordingPromise promise = new RecordingPromise();
        upi.getUPIApps(promise);
        List<Object> apps = ((ReadableArray) promise.value).toArrayList();
        // Each app maps to its package and label, with the label taken from nonLocalizedLabel.
        assertEquals(Collections.singletonList(Map.of("package", "com.upi.bank", "name", "Bank UPI")), apps);
    }

    @Test
    public void launchUPIRunsTheDeepLinkInUPIInAppActivityAndResolvesWithItsResult() {
        AppHost host = new AppHost();
        MainActivity main = host.activity();
        UPIModule upi = host.context.getNativeModule(UPIModule.class);
        RecordingPromise promise = new RecordingPromise();
        // Payee and amount are in the URI; the package picks which app opens it.
        upi.launchUPI("upi://pay?pa=astro@bank&am=10", "com.upi.bank", promise);

        IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
        // 5678 is the request code MainActivity's result must carry to settle this call.
        assertEquals(5678, launched.requestCode);
        assertEquals(UPIInAppActivity.class.getName(), launched.intent.getComponent().getClassName());

        // Builds the in-app activity from the launched intent so it sees the same extras.
        UPIInAppActivity inApp = Robolectric.buildActivity(UPIInAppActivity.class, launched.intent).setup().get();
        IntentForResult toUpiApp = shadowOf(inApp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, toUpiApp.intent.getAction());
        assertEquals("upi://pay?pa=astro@bank&am=10", toUpiApp.intent.getDataString());
        // The deep link is passed on unchanged and limited to the chosen package.
        assertEquals("com.upi.bank", toUpiApp.intent.getPackage());

        Intent answer = new Intent().putExtra("Status", "SUCCESS").putExtra("txnId", "T42");
        // Simulates the UPI app answering with Status and txnId extras.
        shadowOf(inApp).receiveResult(toUpiApp.intent, Activity.RESULT_OK, answer);
        // UPIInAppActivity finishes itself with RESULT_OK once the answer arrives.
        assertTrue(inApp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(inApp).getResultCode());

        // Hands the in-app activity's result intent back to MainActivity, which settles the
        // promise.
        shadowOf(main).receiveResult(launched.intent, Activity.RESULT_OK, shadowOf(inApp).getResultIntent());
        // Every extra from the UPI app reaches JavaScript as a map entry.
        assertEquals(Map.of("Status", "SUCCESS", "txnId", "T42"), ((ReadableMap) promise.value).toHashMap());
    }

    @Test
    public void launchUPIErrorsAndEmptyResults() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Creates a React context without launching any activity, so the module has no current
        // activity.
        app.getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
        UPIModule beforeActivity = app.getReactHost().getCurrentReactContext().getNativeModule(UPIModule.class);
        RecordingPromise noActivity = new RecordingPromise();
        beforeActivity.launchUPI("upi://pay", null, noActivity);
        // A call made before any activity is attached is rejected with NO_ACTIVITY.
        assertEquals("NO_ACTIVITY", noActivity.code);

        AppHost host = new AppHost();
        UPIModule upi = host.context.getNativeModule(UPIModule.class);
        RecordingPromise first = new RecordingPromise();
        upi.launchUPI("upi://pay", "", first);
        IntentForResult launched = shadowOf(host.activity()).getNextStartedActivityForResult();
        // An empty package name is sent as no UPI_PACKAGE_NAME extra at all.
        assertNull(launched.intent.getExtras().get("UPI_PACKAGE_NAME"));

        RecordingPromise second = new RecordingPromise();
        upi.launchUPI("upi://pay", null, second);
        // A second call while the first is still unsettled is rejected with ALREADY_RUNNING.
        assertEquals("ALREADY_RUNNING", second.code);

        // Another request code leaves the call pending; an empty answer resolves NO_RESPONSE.
        host.context.onActivityResult(host.activity(), 1, Activity.RESULT_OK, new Intent().putExtra("x", "y"));
        assertEquals(0, first.settled);
        // RESULT_CANCELED with null data.
        shadowOf(host.activity()).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Map.of("Status", "NO_RESPONSE"), ((ReadableMap) first.value).toHashMap());
        // settled stays at 1, so the promise was resolved exactly once.
        assertEquals(1, first.settled);

        // Makes the current activity one whose startActivityForResult throws.
        host.context.onHostResume(Robolectric.buildActivity(RefusingActivity.class).setup().get());
        RecordingPromise refused = new RecordingPromise();
        upi.launchUPI("upi://pay", null, refused);
        // The failed launch rejects with INTENT_ERROR instead of leaving the call running.
        assertEquals("INTENT_ERROR", refused.code);
        RecordingPromise afterError = new RecordingPromise();
        upi.launchUPI("upi://pay", null, afterError);
        // The next call also gets INTENT_ERROR rather than ALREADY_RUNNING, which shows the failed
        // call did not stay pending.
        assertEquals("INTENT_ERROR", afterError.code);
    }

    /** An activity whose launches fail. */
    public static class RefusingActivity extends Activity {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // ActivityNotFoundException is what startActivityForResult throws when nothing can
            // handle an intent.
            throw new ActivityNotFoundException("no activity");
        }
    }
}
