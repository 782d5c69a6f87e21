// Stand-in for androidx.lifecycle.ViewModelStoreOwner (an AAR): the owner of the view models' store.
package androidx.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
