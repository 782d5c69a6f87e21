package drabedor2fa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The delegate DrabedorSDKActivity starts with: it knows no commands, leaves activity results to
 * the activity, and closes the screen on back.
 */
public class DefaultActivityDelegate implements ActivityDelegate {
    private Activity activity;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onBackPressed() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        activity = null;
    }

    @Override
    public Object onActivityResult(int requestCode, int resultCode, Intent data) {
        return Boolean.FALSE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public Object handleCommand(int command, Object args) {
        return null;
    }
}
