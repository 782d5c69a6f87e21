// Stands in for androidx.fragment's DialogFragment (an AAR): the platform's DialogFragment, with the
// require* accessors of androidx.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Built on the platform DialogFragment, so it has no lifecycle or view-model store, unlike
 * androidx's.
 */
public class DialogFragment extends android.app.DialogFragment {
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }

    public final FragmentActivity requireActivity() {
        if (!(getActivity() instanceof FragmentActivity)) throw new IllegalStateException("Fragment " + this + " not attached to a FragmentActivity.");
        return (FragmentActivity) getActivity();
    }

    public final Bundle requireArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        return arguments;
    }
}
