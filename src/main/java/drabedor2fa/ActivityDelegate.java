package drabedor2fa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What DrabedorSDKActivity hands its lifecycle and commands to.
 */
public interface ActivityDelegate extends CommandHandler {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause();

    void onBackPressed();

    void onDestroy();

    /** Boolean.TRUE when the delegate took the result, FALSE to let the activity handle it. */
    Object onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);
}
