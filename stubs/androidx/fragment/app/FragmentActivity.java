// Stands in for androidx.fragment.app.FragmentActivity (an AAR): an activity, on the platform's Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
