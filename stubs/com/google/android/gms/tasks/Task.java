// Stands in for Play services' Task (an AAR): a task that is already settled, with a result or a failure.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final Exception failure;

    private Task(Exception failure) {
        this.failure = failure;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(null);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) listener.onFailure(failure);
        return this;
    }
}
