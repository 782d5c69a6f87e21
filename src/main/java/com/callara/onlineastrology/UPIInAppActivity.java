package com.callara.onlineastrology;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the UPI deep link that UPIModule passes, in the chosen app when a package is given, and
 * hands the UPI app's result back to UPIModule.
 */
public class UPIInAppActivity extends Activity {

    private static final int UPI_APP_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        String deepLinkUrl = getIntent().getStringExtra("UPI_DEEP_LINK_URL");
        String packageName = getIntent().getStringExtra("UPI_PACKAGE_NAME");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            startActivityForResult(intent, UPI_APP_REQUEST);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPI_APP_REQUEST) {
            setResult(resultCode, data);
            finish();
        }
    }
}
