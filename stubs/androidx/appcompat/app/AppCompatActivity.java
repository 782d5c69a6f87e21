// Stand-in for androidx.appcompat's AppCompatActivity, on the FragmentActivity stand-in (the platform Activity).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
