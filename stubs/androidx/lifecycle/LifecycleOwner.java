// Stand-in for androidx.lifecycle.LifecycleOwner (an AAR): an activity or fragment with a lifecycle.
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
