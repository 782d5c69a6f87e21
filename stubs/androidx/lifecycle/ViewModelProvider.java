// Stand-in for androidx.lifecycle.ViewModelProvider (an AAR): gets the owner's view model of a class,
// creating it once (through the factory, or its (Application) or no-argument constructor).
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;
    private final Application application;

    public ViewModelProvider(ViewModelStoreOwner owner) {
        this(owner, null);
    }

    public ViewModelProvider(ViewModelStoreOwner owner, Factory factory) {
        this.store = owner.getViewModelStore();
        this.factory = factory;
        this.application = owner instanceof Activity ? ((Activity) owner).getApplication()
                : owner instanceof android.app.Fragment ? ((android.app.Fragment) owner).getActivity().getApplication() : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String key = modelClass.getName();
        ViewModel viewModel = store.map.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = factory != null ? factory.create(modelClass) : newInstance(modelClass);
            store.map.put(key, viewModel);
        }
        return (T) viewModel;
    }

    /**
     * Knows only constructors taking (Application) or no arguments; androidx's default factory for
     * activities and fragments can also pass a SavedStateHandle.
     */
    private <T extends ViewModel> T newInstance(Class<T> modelClass) {
        try {
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                return modelClass.getConstructor(Application.class).newInstance(application);
            }
            return modelClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
