// Stands in for androidx.fragment.app.Fragment (an AAR): a screen part, on the platform's Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
