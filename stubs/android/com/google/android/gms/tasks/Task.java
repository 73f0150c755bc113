// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): only the members the app calls.
// A task is completed by whoever does the work (complete/fail); listeners added before or after
// completion are called once, on the thread that completes it or adds them.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Object> listeners = new ArrayList<>();

    public static <T> Task<T> done(T result) {
        Task<T> t = new Task<>();
        t.complete(result);
        return t;
    }

    public synchronized void complete(T value) {
        if (complete) return;
        result = value;
        complete = true;
        for (Object l : new ArrayList<>(listeners)) dispatch(l);
    }

    public synchronized void fail(Exception e) {
        if (complete) return;
        exception = e;
        complete = true;
        for (Object l : new ArrayList<>(listeners)) dispatch(l);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Object l) {
        if (l instanceof OnCompleteListener) ((OnCompleteListener<T>) l).onComplete(this);
        else if (l instanceof OnSuccessListener && exception == null) ((OnSuccessListener<T>) l).onSuccess(result);
        else if (l instanceof OnFailureListener && exception != null) ((OnFailureListener) l).onFailure(exception);
    }

    private synchronized Task<T> add(Object l) {
        if (complete) dispatch(l); else listeners.add(l);
        return this;
    }

    public boolean isComplete() { return complete; }
    public boolean isSuccessful() { return complete && exception == null; }
    /**
     * Returns null when the task failed or is not complete; the Play services Task throws instead.
     */
    public T getResult() { return result; }
    public Exception getException() { return exception; }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> l) { return add(l); }
    /**
     * Ignores the Activity, unlike the Play services Task, which drops the listener when that
     * activity stops.
     */
    public Task<T> addOnSuccessListener(Activity a, OnSuccessListener<T> l) { return add(l); }
    public Task<T> addOnFailureListener(OnFailureListener l) { return add(l); }
    /**
     * Ignores the Activity, unlike the Play services Task, which drops the listener when that
     * activity stops.
     */
    public Task<T> addOnFailureListener(Activity a, OnFailureListener l) { return add(l); }
    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) { return add(l); }
}
