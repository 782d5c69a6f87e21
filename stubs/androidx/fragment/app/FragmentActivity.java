// Stands in for androidx.fragment.app.FragmentActivity (an AAR): an activity whose support fragment
// manager is the platform's.
package androidx.fragment.app;

import android.app.FragmentManager;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
