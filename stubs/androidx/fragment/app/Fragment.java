// Stands in for androidx.fragment.app.Fragment (an AAR): a screen part, on the platform's Fragment,
// with a lifecycle and a view-model store.
package androidx.fragment.app;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class Fragment extends android.app.Fragment implements LifecycleOwner, ViewModelStoreOwner {

    private final Lifecycle lifecycle = new Lifecycle();
    private final ViewModelStore viewModelStore = new ViewModelStore();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * Returns null when the fragment is detached, where androidx throws IllegalStateException.
     */
    public Context requireContext() {
        return getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Jumps to STARTED and never reaches RESUMED; androidx also passes through CREATED and
        // RESUMED.
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    public void onStop() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        viewModelStore.clear();
        super.onDestroy();
    }
}
