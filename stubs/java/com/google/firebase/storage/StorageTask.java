// Stand-in for Firebase Storage (a server, not served): a Task that runs through a real play-services Task.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public abstract class StorageTask<T> extends Task<T> {
    private final Task<T> task;

    StorageTask(Task<T> task) {
        this.task = task;
    }

    public boolean isInProgress() {
        return !task.isComplete();
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public T getResult() { return task.getResult(); }
    @Override public <X extends Throwable> T getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }
    /**
     * The listener methods pass through to the wrapped play-services Task and return it, so
     * chained calls get a plain Task; Firebase's StorageTask returns itself from these methods
     * instead.
     */
    @Override public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) { return task.addOnSuccessListener(l); }
    @Override public Task<T> addOnSuccessListener(Executor e, OnSuccessListener<? super T> l) { return task.addOnSuccessListener(e, l); }
    @Override public Task<T> addOnSuccessListener(Activity a, OnSuccessListener<? super T> l) { return task.addOnSuccessListener(a, l); }
    @Override public Task<T> addOnFailureListener(OnFailureListener l) { return task.addOnFailureListener(l); }
    @Override public Task<T> addOnFailureListener(Executor e, OnFailureListener l) { return task.addOnFailureListener(e, l); }
    @Override public Task<T> addOnFailureListener(Activity a, OnFailureListener l) { return task.addOnFailureListener(a, l); }
    @Override public Task<T> addOnCompleteListener(OnCompleteListener<T> l) { return task.addOnCompleteListener(l); }
    @Override public <R> Task<R> continueWithTask(Continuation<T, Task<R>> c) { return task.continueWithTask(c); }
}
