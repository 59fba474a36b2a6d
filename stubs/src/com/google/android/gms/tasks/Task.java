package com.google.android.gms.tasks;

/** Stand-in for Play services' Task: an already finished result. */
public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Failure gives null here; Play services throws.
     */
    public T getResult() {
        return result;
    }
}
