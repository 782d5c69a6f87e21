package com.callara.onlineastrology;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

public class UPIModule extends ReactContextBaseJavaModule {

    /**
     * Tags this module's activity launches, so onActivityResult can tell them apart from results
     * meant for other modules sharing the activity.
     */
    private static final int RN_UPI_REQUEST = 5678;
    private Promise pendingPromise;

    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(
                Activity activity,
                int requestCode,
                int resultCode,
                Intent data
        ) {
            // A result with a different request code, or one arriving when no promise is waiting,
            // is ignored and leaves pendingPromise untouched.
            if (requestCode != RN_UPI_REQUEST) return;
            if (pendingPromise == null) return;

            try {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    // Every returned extra is passed through as a map, whatever its keys. A result
                    // with no intent or no extras, such as a cancelled flow, resolves to Status
                    // NO_RESPONSE rather than rejecting.
                    pendingPromise.resolve(Arguments.fromBundle(extras));
                } else {
                    WritableMap map = new WritableNativeMap();
                    map.putString("Status", "NO_RESPONSE");
                    pendingPromise.resolve(map);
                }
            } catch (Exception e) {
                pendingPromise.reject("UPI_RESULT_ERROR", e.getMessage());
            } finally {
                // The slot is cleared in every case, so the next launchUPI call is not refused as
                // ALREADY_RUNNING.
                pendingPromise = null;
            }
        }
    };

    public UPIModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(activityEventListener);
    }

    @Override
    public String getName() {
        return "UPI";
    }

    @ReactMethod
    public void getUPIApps(Promise promise) {
        try {
            PackageManager pm = getReactApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("upi://pay"));

            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            WritableArray result = Arguments.createArray();

            for (ResolveInfo info : resolveInfos) {
                WritableMap item = Arguments.createMap();
                String packageName = info.activityInfo.packageName;
                CharSequence appName = info.loadLabel(pm);
                item.putString("package", packageName);
                item.putString("name", appName != null ? appName.toString() : packageName);
                result.pushMap(item);
            }

            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("UPI_APP_LIST_ERROR", e.getMessage());
        }
    }


    @ReactMethod
    public void launchUPI(
            String deepLinkUrl,
            String selectPackage,
            Promise promise
    ) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "Current activity is null");
            return;
        }

        // A second call while one is pending is rejected at once, and the first promise is still
        // settled by its own result.
        if (pendingPromise != null) {
            promise.reject("ALREADY_RUNNING", "A UPI request is already in progress");
            return;
        }

        try {
            Intent intent = new Intent(activity, UPIInAppActivity.class);
            // A null or empty argument adds no extra, so the activity receives only the values
            // actually given.
            if(deepLinkUrl != null && !deepLinkUrl.isEmpty()) {
                intent.putExtra("UPI_DEEP_LINK_URL", deepLinkUrl);
            }

            if(selectPackage != null && !selectPackage.isEmpty()) {
                intent.putExtra("UPI_PACKAGE_NAME", selectPackage);
            }

            // The promise is stored before launching so the result callback can find it; if
            // startActivityForResult throws, the catch clears it again.
            pendingPromise = promise;
            activity.startActivityForResult(intent, RN_UPI_REQUEST);

        } catch (Exception e) {
            pendingPromise = null;
            promise.reject("INTENT_ERROR", e.getMessage());
        }
    }
}
