// Stand-in for androidx.lifecycle.LiveData (an AAR): a value held on the main thread and delivered to
// the observers whose owner is started, once per new value; observers of a destroyed owner are dropped.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class LiveData<T> {

    private T value;
    private int version = -1;
    private final ArrayList<Wrapper> wrappers = new ArrayList<>();

    private final class Wrapper implements Runnable {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        int lastVersion = -1;

        Wrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void run() {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else if (state.isAtLeast(Lifecycle.State.STARTED) && lastVersion < version) {
                lastVersion = version;
                observer.onChanged(value);
            }
        }
    }

    public LiveData() {
    }

    public LiveData(T value) {
        this.value = value;
        version = 0;
    }

    /**
     * The same observer added twice gets each value twice; androidx ignores the repeat.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Wrapper wrapper = new Wrapper(owner, observer);
        wrappers.add(wrapper);
        owner.getLifecycle().addObserver(wrapper);
        wrapper.run();
    }

    public void removeObserver(Observer<? super T> observer) {
        for (Wrapper wrapper : new ArrayList<>(wrappers)) {
            if (wrapper.observer == observer) {
                wrappers.remove(wrapper);
                wrapper.owner.getLifecycle().removeObserver(wrapper);
            }
        }
    }

    public T getValue() {
        return value;
    }

    /**
     * Has no main-thread check, where androidx throws on a background thread.
     */
    protected void setValue(T value) {
        this.value = value;
        version++;
        for (Wrapper wrapper : new ArrayList<>(wrappers)) {
            wrapper.run();
        }
    }

    /**
     * Each post is delivered; androidx delivers only the last of several pending posts.
     */
    protected void postValue(T value) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }
}
