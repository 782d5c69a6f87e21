// Stand-in for androidx.activity's ComponentActivity, on the platform Activity.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
