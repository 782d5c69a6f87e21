// Stand-in for androidx.appcompat's AppCompatActivity, on the platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
