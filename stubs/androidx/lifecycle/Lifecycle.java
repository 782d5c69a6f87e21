// Stand-in for androidx.lifecycle's Lifecycle (an AAR): the state of an owner, told to LiveData.
package androidx.lifecycle;

import java.util.ArrayList;

public class Lifecycle {

    public enum State { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;
        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    private State state = State.INITIALIZED;
    private final ArrayList<Runnable> observers = new ArrayList<>();

    public State getCurrentState() {
        return state;
    }

    /** Moves the owner to the state and tells each observer (LiveData's wrappers). */
    public void setCurrentState(State state) {
        this.state = state;
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    void addObserver(Runnable observer) {
        observers.add(observer);
    }

    void removeObserver(Runnable observer) {
        observers.remove(observer);
    }
}
